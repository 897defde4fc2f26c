package aky.akshay.coveralgorithm;

import android.app.admin.DeviceAdminReceiver;

//This class is used for device administration

public class DeviceAdmin extends DeviceAdminReceiver{

}
