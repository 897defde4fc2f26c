/*
 * Shows the quick start guide as a ViewPager whose pages are the layouts in PAGES, in array order.
 * The adapter uses each inflated page view as its own key, so isViewFromObject is an identity
 * check and destroyItem removes that same view. A page scrolled back into range is inflated
 * afresh. The Skip button only finishes the activity.
 */
package aky.akshay.coveralgorithm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

// Quick start guide: one page a layout, Skip closes it
public class Tutorial extends Activity {
	private static final int[] PAGES = { R.layout.quick_welcome, R.layout.quick_sensor, R.layout.quick_choice,
			R.layout.quick_special_features, R.layout.quick_end };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_start);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// attachToRoot is false because the next line adds the page itself, and the pager
				// needs it added exactly once.
				View page = getLayoutInflater().inflate(PAGES[position], container, false);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
