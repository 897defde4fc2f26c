/*
 * Holds the data for one drawer entry in public fields filled by the constructors.
 */
package aky.akshay.coveralgorithm;

public class DrawerModel {
	
	public boolean mCheckValue;
	public int title;
	public int iconRes;
	public boolean isHeader;
	public boolean isCheckbox;

	public DrawerModel(int title, int iconRes) {
		// Makes a plain row, neither header nor checkbox; mCheckValue is set by neither
		// constructor and starts false.
		this(title, iconRes, false, false);
	}
	
	public DrawerModel(int title, int iconRes, boolean header, boolean checkbox){
		this.title = title;
		this.iconRes = iconRes;
		this.isHeader = header;
		this.isCheckbox = checkbox;
	}
}
