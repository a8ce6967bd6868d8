/*
 * Builds a tutorial screen by inflating its layout into itself and filling a ViewPager with one
 * page per image URL, each page loaded through AQuery with its own progress indicator. Only the
 * constructor that takes URLs calls loadImages, so the two attribute constructors leave the pager
 * without an adapter. Both buttons and the page-change listener get this view, and the static
 * updateTutorialProfile sends a profile update whose reply goes to profileCallback.
 */
package com.welrotia.madbox.view.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.welrotia.madbox.R;
import com.welrotia.madbox.item.ProfileProd;
import com.welrotia.madbox.json.GeneralJson;
import com.welrotia.madbox.listener.JsonResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialView extends RelativeLayout{
	private AQuery query;
	private ViewPager viewPager;
	private Button goSignupButton;
	private Button rewardButton;
	TutorialListener tutorialListener;
	/**
	 * Created in the field initializer, so it exists before any constructor body runs and before
	 * any listener can trigger updateTutorialProfile.
	 */
	JsonResponseListener<ProfileProd> profileCallback = new ProfileUpdateCallback(this);
	
	LinearLayout buttonsLayout;
	ArrayList<View> imageViews;
	
	public TutorialView(Context context, AttributeSet attribute) {
	    super(context, attribute);
	   
	    initViews();
    }
	
	public TutorialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initViews();
    }


	public TutorialView(Context context, ArrayList<String> imgUrls) {
	    super(context);
	    
	    initViews();
	    loadImages(imgUrls);
    }
	
	/**
	 * Must run before loadImages, which relies on query and viewPager being set here.
	 */
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.tutorial_view_madbox, this, true);     
	    
	    viewPager = (ViewPager)findViewById(R.id.view_pager);
		// Bound to the root view; loadImages retargets it onto each page view with recycle.
		query = new AQuery(getRootView());
		buttonsLayout = (LinearLayout)findViewById(R.id.buttons_layout);
		goSignupButton = (Button)findViewById(R.id.select_go_signup);
		goSignupButton.setOnClickListener(new GoSignupClickListener(this));
		rewardButton = (Button)findViewById(R.id.select_reward_button);
		rewardButton.setOnClickListener(new RewardClickListener(this));
	}
	
	// Marks the tutorial as seen in the user's profile
	static void updateTutorialProfile(TutorialView view){
		// The marriage and location fields are sent empty alongside the tutorial flag "y". The
		// method is static and takes the view, so package classes such as the button listeners can
		// call it with the view they were given.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("marriage", "");
		params.put("location", "");
		params.put("tutorial", "y");
		new GeneralJson<ProfileProd>(view.getContext()).requestData(view.profileCallback, "/ko/api/my/update_profile", params, ProfileProd.class);
	}
	
    @SuppressLint("InflateParams") 
	private void loadImages(ArrayList<String> imgUrls){
		ArrayList<View> views = new ArrayList<View>();
		
		for(String imgUrl : imgUrls){			
			LayoutInflater inflater=LayoutInflater.from(getContext());
			// Inflated without a parent because the pager adapter attaches each page later, which
			// is why the InflateParams lint warning is suppressed.
			View itemView=inflater.inflate(R.layout.tutorial_image_madbox, null);
			// Repoints query at this page so the id lookups below find this page's image and
			// progress views rather than ones in the tutorial layout.
			query.recycle(itemView);
			query.id(R.id.tutorial_image).progress(R.id.tutorial_progress).image(imgUrl);
			views.add(itemView);
		}
		
		TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(this, views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new TutorialPageChangeListener(this));
		
	}
    
	
    public void setTutorialListener(TutorialListener tutorialListener) {
		this.tutorialListener = tutorialListener;
    }

}
