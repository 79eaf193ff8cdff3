package com.valnetec.ar.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnetec.ar.R;
import com.valnetec.ar.utils.Utils;

/**
 * Header bar with a left icon, a tappable title and a right icon with a count badge. Its context
 * must be an Activity, because every setter casts it and posts through runOnUiThread.
 */
public class ActionBarView extends LinearLayout implements View.OnClickListener {

	/**
	 * Action bar custom view
	 */
	private View mView;

	/**
	 * The left icon the action bar
	 */
	private ImageView mLeftButton;

	/**
	 * The right icon in the action bar
	 */
	private ImageView mRightButton;

	/**
	 * The activity title
	 */
	private MyTextView txtActivityTitle;

	/**
	 * The badge view that shows the notification count
	 */
	private BadgeView mCountBadge;

	/**
	 * The handler for the click event
	 */
	private OnBarClickListener mListenerClick;

	/**
	 * The title shown in the bar
	 */
	private String mTitle;

	/**
	 * The resource ID of the left icon
	 */
	private int mLeftIconResID;

	/**
	 * The resource ID of the right icon
	 */
	private int mRightIconResID;

	/**
	 * The container of the title
	 */
	private RelativeLayout mTitleContainer;

	/**
	 * The ini context
	 */
	private Context mContext;

	/**
	 * The container to wrap the right badge view.
	 */
	private LinearLayout mBadgeContainer;

	/**
	 * Constructor for the action bar
	 * 
	 * @param context
	 */
	public ActionBarView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor for the action bar
	 * 
	 * @param context
	 * @param attrs
	 */
	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These must be read before init, which applies them. A missing icon reads as 0 and is
		// hidden.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.title_bar);
		mLeftIconResID = a.getResourceId(R.styleable.title_bar_icon_left, 0);
		mRightIconResID = a.getResourceId(R.styleable.title_bar_icon_right, 0);
		mTitle = a.getString(R.styleable.title_bar_bar_title);
		init(context);
		a.recycle();
	}

	/**
	 * Init the action bar
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;
		// With this view as root, the layout is attached as its children, so the lookups below
		// search this view.
		mView = LayoutInflater.from(context).inflate(R.layout.view_header, this);
		mLeftButton = (ImageView) mView.findViewById(R.id.left);
		mRightButton = (ImageView) mView.findViewById(R.id.right);
		txtActivityTitle = (MyTextView) mView.findViewById(R.id.title);

		mBadgeContainer = (LinearLayout) mView.findViewById(R.id.badge_holder);
		mTitleContainer = (RelativeLayout) mView.findViewById(R.id.title_container);

		mCountBadge = new BadgeView(context, mBadgeContainer);

		// In the layout editor no listeners or initial values are applied, since the setters cast
		// the context to Activity.
		if (!isInEditMode()) {
			mRightButton.setOnClickListener(this);
			mLeftButton.setOnClickListener(this);
			mTitleContainer.setOnClickListener(this);

			setLeftIcon(mLeftIconResID);
			setRightIcon(mRightIconResID);
			setActivityTitle(mTitle);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks are dropped until a listener is set. The view id picks the callback.
		if (mListenerClick != null) {
			switch (view.getId()) {
			case R.id.left:
				mListenerClick.onLeftButtonClicked(view);
				break;
			case R.id.title_container:
				mListenerClick.onTitleClicked(view);
				break;
			case R.id.right:
				mListenerClick.onRightButtonClicked(view);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The action bar clicks listener
	 * 
	 */
	public interface OnBarClickListener {
		public void onLeftButtonClicked(View view);

		public void onTitleClicked(View view);

		public void onRightButtonClicked(View view);
	}

	/**
	 * The action bar clicks listener setter
	 * 
	 * @param listener
	 */
	public void setOnBarClickListener(OnBarClickListener listener) {
		mListenerClick = listener;
	}

	/**
	 * Set the activity title from a string
	 * 
	 * @param title
	 */
	public void setActivityTitle(final String title) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only an empty string hides the title, and INVISIBLE keeps its space. A null
				// title still makes the view visible, with no text.
				if ((title != null) && title.length() == 0) {
					txtActivityTitle.setVisibility(View.INVISIBLE);
				} else {
					txtActivityTitle.setVisibility(View.VISIBLE);
					txtActivityTitle.setText(title);
				}
			}
		});
	}

	/**
	 * Set the left icon of the action bar.
	 * 
	 * If the resource ID is zero then the button is hidden
	 * 
	 * @param resID
	 */
	public void setLeftIcon(final int resID) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Zero hides the icon but keeps its space in the bar.
				if (resID == 0) {
					mLeftButton.setVisibility(View.INVISIBLE);
				} else {
					mLeftButton.setVisibility(View.VISIBLE);
					mLeftButton.setImageResource(resID);
				}
			}
		});
	}

	public void setLeftIcon(final String url) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The icon is always shown here, since the url is not checked for null or empty.
				mLeftButton.setVisibility(View.VISIBLE);
				Utils.displayImage(mContext, url, mLeftButton);
			}
		});
	}

	/**
	 * Set the right icon of the action bar.
	 * 
	 * If the resource ID is zero then the button is hidden
	 * 
	 * @param resID
	 */
	public void setRightIcon(final int resID) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (resID == 0) {
					mRightButton.setVisibility(View.INVISIBLE);
				} else {
					mRightButton.setVisibility(View.VISIBLE);
					mRightButton.setImageResource(resID);
				}
			}
		});
	}

	public void setRightIcon(final String url) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mRightButton.setVisibility(View.VISIBLE);
				Utils.displayImage(mContext, url, mRightButton);
			}
		});
	}

	public void setNotificationCount(final int count) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Zero hides the badge. Any other value, negative included, is shown as its
				// decimal text, so 12 gives "12".
				if (count == 0) {
					mCountBadge.hide(true);
				} else {
					mCountBadge.setText(count + "");
					mCountBadge.show(true);
				}
			}
		});
	}
}
