/*
 * Displays one horse's details and lets the user manage its notes and dates. onActivityCreated
 * reads the Horse from the arguments, works out the image size and swipe offset, binds the views
 * in setupView and then calls requestInfo. requestInfo GETs a fresh copy of the horse, swaps it
 * into horseItem, and refills the title, image, text fields and both swipe lists through
 * setupListView. Deleting a note or date goes through a confirm dialog and a DELETE request. A 200
 * reply calls requestInfo again, so every list refresh is a full re-fetch. The fragment is also
 * its own image displayer, so loaded photos are cropped square.
 */
package uk.co.calreno.hackmeter.v2.myhorse;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.utils.BitmapUtil;
import com.calnorix.templateproject.utils.DateTimeUtil;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.DetailDateAdapter;
import uk.co.calreno.hackmeter.adapter.DetailNoteAdapter;
import uk.co.calreno.hackmeter.base.IBaseModel;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.listener.MySwitchViewListener;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.model.HorseInfoParser;
import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.util.PhotoUtility;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.util.ViewUtil;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * Handles the two add buttons itself as a click listener, and crops images as the BitmapDisplayer
 * passed in the image options.
 */
public class MyHorseDetail extends NestedFragment implements View.OnClickListener, BitmapDisplayer {

	
	/**
	 * Argument key for the Horse passed in; onActivityCreated reads it before any request is made.
	 */
	public static final String  KEY_HORSE_ITEM  = "key_horse_item";
	/**
	 * Starts as the argument copy and is replaced by the server copy after each successful fetch,
	 * so edits and new items use the latest data.
	 */
	private Horse         		horseItem;
	/**
	 * Fraction of the screen width used for each side of the square horse image.
	 */
	private final double        rate            = 0.35;
	private ImageView           imvHorseDetail;
	private DisplayImageOptions options;
	/**
	 * Side in pixels of the square image. It sizes the ImageView in setupView and is the crop size
	 * in display.
	 */
	private int                 width;
	private TextView            tvDetailBreed;
	private TextView            tvDetailBirth;
	private TextView            tvDetailHeight;
	/**
	 * Intrinsic width of the delete-button drawable, passed to both lists as their left swipe
	 * offset.
	 */
	private int                 offset;
	private SwipeListView       lvDetailNote;
	private SwipeListView       lvDetailDate;
	private ImageView           btnDetailNote;
	private ImageView           btnDetailDate;
	
	/**
	 * Both adapters stay null until setupListView has data for them; that null check decides
	 * whether swipe and delete listeners get attached.
	 */
	private DetailNoteAdapter   noteAdapter;
	private DetailDateAdapter   dateAdapter;
	private NestedFragment      fragment;
	private Bundle              bundle;
	/**
	 * Spinner shown while the horse is being fetched.
	 */
	private TransparentProgressDialog dialog;

	@Override
	public String getActionBarTitle() {
		// Needs horseItem set, so it is only valid after onActivityCreated. It is also read after
		// each fetch to rebuild the title.
		return horseItem.name;
	}

	@Override
	public int getFrameContainer() {
		return R.layout.fragment_horse_detail;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment itself is the displayer, so every loaded bitmap goes through display() and
		// gets cropped. RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
        .considerExifParams(true)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(this)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		
		int widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080-pixel-wide screen gives round(1080 × 0.35) = 378 px per side.
		width = (int) Math.round((widthDevice * rate));
		
		// Must come before requestInfo, which builds the URL from this object's id.
		horseItem = (Horse) getArguments().getSerializable(KEY_HORSE_ITEM);
		
		Drawable drawable = getResources().getDrawable(R.drawable.btn_delete_note);
		offset = drawable.getIntrinsicWidth();
		dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
		dialog.setTitle("Loading Horse...");
		// setupView has to run before requestInfo and the click listeners, because both use the
		// views it finds.
		setupView();
		requestInfo();
		btnDetailNote.setOnClickListener(this);
		btnDetailDate.setOnClickListener(this);
	}
	
	/**
	 * With no connection, only a toast is shown and no request is sent. Otherwise it shows the
	 * spinner and GETs the horse, parsed as a HorseInfoParser. The delete handlers reuse it to
	 * refresh the screen.
	 */
	private void requestInfo(){
		String url = "";
		if(!getMainActivity().isInternetConnected()){
			Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
		}
		else{
			dialog.show();
			if (horseItem != null) {
				// The horse id fills the %1$s slot, so an id of 42 gives a path ending in
				// horses/42.
				url = String.format(Const.buildAuthUrl("horses/%1$s"), horseItem.id);
			}
			
			RestClient client = new RestClient(getMainActivity(), url, RequestMethod.GET, HorseInfoParser.class,
					
					new HttpCallback<BaseModel>() {
						
						@Override
						public void onHttpSuccess(BaseModel result) {
							// Dismissed first, so the spinner closes even when the result is then
							// ignored.
							dialog.dismiss();
							if (result == null || !(result instanceof HorseInfoParser)) {
								return;
							}
							if(((HorseInfoParser) result).data != null){
								// From here on, every view is filled from the server copy, not the
								// argument copy.
								horseItem = ((HorseInfoParser) result).data;
								HorseParser temp = IManager.getInstance().get(HorseParser.class);
								// Rebuilt because the title comes from getActionBarTitle, which
								// reads the name that may have just changed.
								UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
								utilABTitle.setTitle();
								if(horseItem.image != null || !TextUtils.isEmpty(horseItem.image)){
									String image_path = PhotoUtility.convertImagePath(horseItem.image);
									ImageLoader.getInstance().displayImage(image_path, imvHorseDetail, options);
								}
								tvDetailBreed.setText(horseItem.breed);
								tvDetailHeight.setText(horseItem.height);
								// Converts a stored value such as 2010-05-03 to 03 May 2010;
								// birthday must be non-null, since toString is called on it.
								String birthday = DateTimeUtil.convertFormat(horseItem.birthday.toString().trim(), "yyyy-MM-dd", "dd MMMM yyyy");
								tvDetailBirth.setText(birthday);
								// The lists are rebuilt on every fetch, including the fetches that
								// follow a deletion.
								setupListView();
							}
						}
	
						@Override
						public void onHttpError(Response errorResponse) {
							// On error, only the spinner is closed; the views keep whatever they
							// showed before.
							dialog.dismiss();
						}
					});
			
			// Adds authentication and a JSON content type and turns on logging before sending; the
			// callback above runs when the reply arrives.
			client.addAuthen();
			client.addJsonContentType();
			client.setShowLog(true);
			client.runRequest();
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the fragment's menu callbacks below are not invoked.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so only the edit action from menu_edit is left in the menu.
		menu.clear();
		inflater.inflate(R.menu.menu_edit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Edit opens EditAddHorseView with the current horse under key_item_edit and reports the
		// item as handled; any other item goes to the superclass.
		if (item.getItemId() == R.id.action_edit) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_item_edit", horseItem);
			EditAddHorseView addHorseFragment = new EditAddHorseView();
			addHorseFragment.setArguments(bundle);
			showNext(addHorseFragment, AnimationType.Vertical, true);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	

	public void setupView() {
		
		imvHorseDetail = (ImageView) findViewById(R.id.imvHorseDetail);
		// Makes the image square at the precomputed width, so width must be set before this runs.
		imvHorseDetail.getLayoutParams().width = width;
		imvHorseDetail.getLayoutParams().height = width;
		
		tvDetailBreed = (TextView) findViewById(R.id.tvDetailBreed);
		tvDetailBirth = (TextView) findViewById(R.id.tvDetailBirth);
		tvDetailHeight = (TextView) findViewById(R.id.tvDetailHeight);
		App.fontManager.setTypefaceByView(tvDetailBirth, tvDetailBreed, tvDetailHeight);
		btnDetailNote = (ImageView) findViewById(R.id.btnDetailNote);
		btnDetailDate = (ImageView) findViewById(R.id.btnDetailDate);
		
		lvDetailNote = (SwipeListView) findViewById(R.id.lvDetailNote);
		// Swipe open and close animations take 500 ms on both lists.
		lvDetailNote.setAnimationTime(500);
		
		lvDetailDate = (SwipeListView) findViewById(R.id.lvDetailDate);
		lvDetailDate.setAnimationTime(500);
	}
	
	public void setupListView() {
		// note
		if (horseItem.notes.size() == 0) {
			lvDetailNote.setVisibility(View.GONE);
		} else if (horseItem.notes.size() != 0) {
			noteAdapter = new DetailNoteAdapter(getActivity(), horseItem.notes, 1);
			lvDetailNote.setVisibility(View.VISIBLE);
			lvDetailNote.setAdapter(noteAdapter);
		}

		// date
		if (horseItem.dates != null) {
			dateAdapter = new DetailDateAdapter(getActivity(), horseItem.dates, 1);
			lvDetailDate.setAdapter(dateAdapter);
		}
		
		// list heights and swipe offsets
		ViewUtil.setListViewHeightBasedOnChildren(lvDetailDate);
		ViewUtil.setListViewHeightBasedOnChildren(lvDetailNote);
		lvDetailNote.setOffsetLeft(offset);
		lvDetailDate.setOffsetLeft(offset);
		// listener
		if (noteAdapter != null) {
			lvDetailNote.setSwipeListViewListener(new BaseSwipeListViewListener() {
				@Override
				public void onStartOpen(int position, int action, boolean right) {
					// getChildAt returns null for a position with no current child view, hence the
					// check before the back view is toggled by swipe direction.
					View v = lvDetailNote.getChildAt(position);
					if (v != null) {
						ViewUtil.showView(right, v.findViewById(R.id.back));
					}
				}

				@Override
				public void onStartClose(int position, boolean right) {
					View v = lvDetailNote.getChildAt(position);
					if (v != null) {
						ViewUtil.showView(right, v.findViewById(R.id.back));
					}
				}

				// Tapping a note row opens its detail screen, passing the Note under
				// key_item_note.
				@Override
				public void onClickFrontView(int position) {
					super.onClickFrontView(position);
					Horse.Note note = noteAdapter.getItem(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_item_note", note);
					MyHorseNoteDetailView noteFragment = new MyHorseNoteDetailView();
					noteFragment.setArguments(bundle);
					showNext(noteFragment, AnimationType.NONE, true);
				}
			});
			
			// The adapter's item click leads to a Yes/No confirm dialog. Only the btn_ok id starts
			// the delete; No falls through to default and nothing happens.
			noteAdapter.setItemClickListener(new MySwitchViewListener() {

				@Override
				public void onItemClick(View v, final int position) {
					final DialogWith2Buttons dialogWith2Buttons = new DialogWith2Buttons(getActivity(),
							MyHorseDetail.this, new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.btn_ok:
										// position was captured as final when the row was clicked,
										// and the item is looked up again only once the delete
										// runs.
										removeNoteItemAndRefreshListView(position);
										break;
	
									default:
										break;
									}
								}
							});
					dialogWith2Buttons.setTitle(getString(R.string.text_track_my_hack));
					dialogWith2Buttons.setContent(getString(R.string.text_delete_note));
					dialogWith2Buttons.setButtonLeft(R.id.btn_ok, "Yes");
					dialogWith2Buttons.setButtonRight(R.id.btn_no, "No");
					dialogWith2Buttons.show();
				}
			});
			
		}
		// Same wiring as the notes list, but for dates: tapping a row opens MyHorseDateView, and
		// the delete dialog removes the date.
		if (dateAdapter != null) {
			lvDetailDate.setSwipeListViewListener(new BaseSwipeListViewListener() {
				@Override
				public void onStartOpen(int position, int action, boolean right) {
					View v = lvDetailDate.getChildAt(position);
					if (v != null) {
						ViewUtil.showView(right, v.findViewById(R.id.back));
					}
				}

				@Override
				public void onStartClose(int position, boolean right) {
					View v = lvDetailDate.getChildAt(position);
					if (v != null) {
						ViewUtil.showView(right, v.findViewById(R.id.back));
					}
				}

				@Override
				public void onClickFrontView(int position) {
					super.onClickFrontView(position);
					// The Date object opens MyHorseDateView under key_item_date, the same key the
					// add-date button uses for a blank item.
					Horse.Date date = dateAdapter.getItem(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_item_date", date);
					MyHorseDateView dateFragment = new MyHorseDateView();
					dateFragment.setArguments(bundle);
					showNext(dateFragment, AnimationType.NONE, true);
				}
			});
			dateAdapter.setItemClickListener(new MySwitchViewListener() {

				@Override
				public void onItemClick(View v, final int position) {
					final DialogWith2Buttons dialogWith2Buttons = new DialogWith2Buttons(getActivity(),
							MyHorseDetail.this, new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.btn_ok:
										removeDateItemAndRefreshListView(position);
										break;
	
									default:
										break;
									}
								}
							});
					dialogWith2Buttons.setTitle(getString(R.string.text_track_my_hack));
					dialogWith2Buttons.setContent(getString(R.string.text_delete_date));
					dialogWith2Buttons.setButtonLeft(R.id.btn_ok, "Yes");
					dialogWith2Buttons.setButtonRight(R.id.btn_no, "No");
					dialogWith2Buttons.show();
				}
			});
		}
		
	}
	
	/**
	 * Sends DELETE to horses/{horse_id}/date/{id} for the date at this adapter position. A reply
	 * with code 200 calls requestInfo, which reloads the horse and rebuilds both lists. Other
	 * codes, and replies that are not IBaseModel, are ignored.
	 */
	private void removeDateItemAndRefreshListView(final int position){
		if(!getMainActivity().isInternetConnected()){
			Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
		} else {
			dialog.setTitle("Deleting Date...");
			Horse.Date item = dateAdapter.getItem(position);
			// Both ids come from the date item itself, not from horseItem.
			String url = String.format(Const.buildAuthUrl("horses/%1$s/date/%2$s"), item.horse_id, item.id);
			RestClient client = new RestClient(getMainActivity(), url, RequestMethod.DELETE, IBaseModel.class, new HttpCallback<BaseModel>() {
				
				@Override
				public void onHttpSuccess(BaseModel result) {
					if(result == null || !(result instanceof IBaseModel)){
						return;
					}
					
					if(((IBaseModel) result).code == 200){
						requestInfo();
					}
				}
				
				@Override
				public void onHttpError(Response errorResponse) {
					Toast.makeText(getMainActivity(), "Can delete this note", Toast.LENGTH_SHORT).show();
				}
			});
			
			client.setShowLog(true);
			client.addAuthen();
			client.runRequest();
		}
	}
	
	/**
	 * Note version of the date delete: DELETE to horses/{horse_id}/note/{id}, then a full re-fetch
	 * when the code is 200.
	 */
	private void removeNoteItemAndRefreshListView(final int position){
		if(!getMainActivity().isInternetConnected()){
			Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
		} else {
			dialog.setTitle("Deleting Note...");
			Horse.Note item = noteAdapter.getItem(position);
			String url = String.format(Const.buildAuthUrl("horses/%1$s/note/%2$s"), item.horse_id, item.id);
			RestClient client = new RestClient(getMainActivity(), url, RequestMethod.DELETE, IBaseModel.class, new HttpCallback<BaseModel>() {
				
				@Override
				public void onHttpSuccess(BaseModel result) {
					if(result == null || !(result instanceof IBaseModel)){
						return;
					}
					
					if(((IBaseModel) result).code == 200){
						requestInfo();
					}
				}
				
				@Override
				public void onHttpError(Response errorResponse) {
					Toast.makeText(getMainActivity(), "Can delete this note", Toast.LENGTH_SHORT).show();
				}
			});
			
			// Adds authentication only; unlike the fetch, no JSON content type is set.
			client.setShowLog(true);
			client.addAuthen();
			client.runRequest();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDetailNote:
			fragment = new MyHorseNoteView();
			bundle = new Bundle();
			Horse.Note item = new Horse.Note();
			item.horse_id = horseItem.id;
			bundle.putSerializable("key_item_note", item);
			fragment.setArguments(bundle);
			showNext(fragment, AnimationType.NONE, true);
			break;

		case R.id.btnDetailDate:
			fragment = new MyHorseDateView();
			bundle = new Bundle();
			
			Horse.Date dateItem = new Horse.Date();
			dateItem.horse_id = horseItem.id;
			bundle.putSerializable("key_item_date", dateItem);
			fragment.setArguments(bundle);
			showNext(fragment, AnimationType.NONE, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (bitmap != null) {
			Bitmap crop = BitmapUtil.cropToFrame(bitmap, width, width);
			imageAware.setImageBitmap(crop);
		}
	}

}
