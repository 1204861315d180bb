/*
 * Shows the comments on one wallpaper, lets the signed-in user post a comment, and lets them
 * report other comments. onCreate parses the wallpaper row passed in the intent, loads its image
 * and fetches the current user. The comment list is queried only after that user arrives. A send
 * saves a comment row and then writes the wallpaper's comment count plus one; on success it
 * replaces wObj with the saved row and queries the list again. queryComments keeps the rows that
 * point at wObj's ID in commentsArray, and showDataInListView attaches an adapter that reads that
 * list by position, fetches each author and offers reporting.
 */
package download.free4kwallpaper.homelockpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import download.free4kwallpaper.homelockpage.http.RequestParams;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The activity shares three fields across its callbacks. currentUser is set once by the
 * current-user callback and is read when sending and reporting. wObj is the wallpaper row and is
 * replaced after each count update. commentsArray is rebuilt by each query and read by the
 * adapter.
 */
public class Comments extends AppCompatActivity {
    
    // ui
    TextView titleTxt;
    Button backButt;
    ImageView wallimage;
    ListView commentsListView;
    EditText commentTxt;
    /**
     * All views are bound in onCreate. The send button's visibility is driven only by the text
     * watcher and by clearing the text after a send.
     */
    Button sendCommentButt;
    
    // objects
    JSON currentUser;
    /**
     * The "ID_id" of this row keys the comment filter, the new comment's wall pointer and the
     * count update. Its comments value is the base for the next count.
     */
    JSON wObj;
    /**
     * Each query assigns a new list here rather than clearing the old one. The adapter methods
     * read this field at call time, so they always see the latest list.
     */
    List<JSON> commentsArray;
    
    // Context
    Context ctx = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, or those lookups find no
        // views.
        setContentView(R.layout.comments);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        ActionBar actionBar = getSupportActionBar();
        // If the theme supplies no action bar, this throws NullPointerException at startup instead
        // of failing at hide().
        Objects.requireNonNull(actionBar);
		actionBar.hide();
        
        titleTxt = findViewById(R.id.cTitleTxt);
        titleTxt.setTypeface(XServerSDK.lemonMilk);
        
        backButt = findViewById(R.id.cBackButt);
        
        wallimage = findViewById(R.id.cWallimage);
        // Clipping to the outline cuts the drawn image to the view's outline shape, such as a
        // rounded background.
        wallimage.setClipToOutline(true);
        
        commentsListView = findViewById(R.id.cCommentsListView);
        
        commentTxt = findViewById(R.id.cCommentTxt);
        commentTxt.setTypeface(XServerSDK.osRegular);
        
        sendCommentButt = findViewById(R.id.cSendCommentButt);
        // The button starts hidden because the box starts empty. The watcher shows it once the
        // first character is typed.
        sendCommentButt.setVisibility(View.INVISIBLE);
        
        // The starting intent must carry the wallpaper row as JSON text under "object". getExtras
        // returns null when there are no extras at all, and the next line then fails.
        Bundle bundle = getIntent().getExtras();
        wObj = new JSON(bundle.getString("object"));
        Glide.with(ctx).load(wObj.key(XServerSDK.WALLPAPERS_WALLPAPER).stringValue()).into(wallimage);

        // Comments are loaded only from this callback, and only when a user object comes back. On
        // null, the list stays empty and currentUser stays null, which the send handler guards
        // against.
        XServerSDK.XSCurrentUser(Comments.this, new XServerSDK.XSCurrentUserHandler() {
			@Override
			public void done(JSON successObject) {
                if (successObject!= null){
                    currentUser = successObject;
                    
                    queryComments();
                }
			}		
		});
        
        commentTxt.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The button is hidden while the box is empty.
					if (s.length() == 0){
                        sendCommentButt.setVisibility(View.INVISIBLE);
                    } else {
                        // Any non-empty text, even a single space, makes the button visible.
                        sendCommentButt.setVisibility(View.VISIBLE);
                    }
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
				
			}
        
        
        );
        
        // send comment
        sendCommentButt.setOnClickListener(new View.OnClickListener() {
            
                @Override
                public void onClick(View v) {
                    // currentUser is set by the XSCurrentUser callback; without it nothing is sent.
                    if (currentUser == null) {
                        XServerSDK.simpleAlert("Something went wrong. Try again", ctx);
                        return;
                    }
                    // The HUD shown here is hidden on both branches of the save callback.
                    XServerSDK.showHUD(ctx);
                    RequestParams params = new RequestParams();
                    params.put("tableName", XServerSDK.COMMENTS_TABLE_NAME);
                    params.put(XServerSDK.COMMENTS_USER_POINTER, currentUser.key("ID_id").stringValue());
                    params.put(XServerSDK.COMMENTS_WALL_POINTER, wObj.key("ID_id").stringValue());
                    // The new comment starts with an empty reported-by list in the form
                    // XSGetStringFromArray produces. The report action later reads this list back
                    // and extends it.
                    params.put(XServerSDK.COMMENTS_REPORTED_BY, XServerSDK.XSGetStringFromArray(new ArrayList<String>()));
                    params.put(XServerSDK.COMMENTS_COMMENT, commentTxt.getText().toString());
                    
                    // The count update is started only inside this callback's success branch, so a
                    // failed comment save never raises the count.
                    XServerSDK.XSObject(Comments.this, params, new XServerSDK.XSObjectHandler() {

                            @Override
                            public void done(String error, JSON result) {
                                if (error == null){
                                    // The HUD is hidden before the count request starts, so that
                                    // request runs without it. queryComments shows it again
                                    // afterwards.
                                    XServerSDK.hideHUD();
                                    dismissKeyboard();
                                    // Setting empty text fires the watcher, which hides the send
                                    // button again.
                                    commentTxt.setText("");

                                    // update the wallpaper's comments count
                                    RequestParams params = new RequestParams();
                                    params.put("tableName", XServerSDK.WALLPAPERS_TABLE_NAME);
                                    // Unlike the comment save, this request names the wallpaper
                                    // row's "ID_id" and carries only the comments field beside it.
                                    params.put("ID_id", wObj.key("ID_id").stringValue());
                                    // The count is the value loaded with wObj plus one, e.g. 4 is
                                    // sent as "5"; wObj takes the saved row, so the next send counts on.
                                    params.put(XServerSDK.WALLPAPERS_COMMENTS, String.valueOf(wObj.key(XServerSDK.WALLPAPERS_COMMENTS).intValue() + 1));

                                    XServerSDK.XSObject(Comments.this, params, new XServerSDK.XSObjectHandler() {

                                            @Override
                                            public void done(String error, JSON result) {
                                                if (error == null){
                                                    // The returned row becomes wObj, so its comments
                                                    // value is the base for the next send. Then the
                                                    // static mustReload flag is raised.
                                                    wObj = result;
                                                    XServerSDK.mustReload = true;
                                                    
                                                    // reload table
                                                    queryComments();
                                                    
                                                } else {
                                                    // When the count update fails, the comment is
                                                    // already saved but the list is not queried again.
                                                    XServerSDK.simpleAlert(error, ctx);
                                                }
                                            }
                                        });
                                    

                                } else {
                                    XServerSDK.hideHUD();
                                    XServerSDK.simpleAlert(error, ctx);
                                }
                            }						
                        });
					
                }
            }
        );
        
        backButt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes this screen without setting a result.
					finish();
				}
    });
    }

    // >> queryComments
    void queryComments(){
        
        // Each branch of the query callback hides this HUD.
        XServerSDK.showHUD(ctx);
        commentsArray = new ArrayList<JSON>();
        // Tells an attached adapter of the emptied list and redraws rows.
        if (commentsListView.getAdapter() != null) {
            ((BaseAdapter) commentsListView.getAdapter()).notifyDataSetChanged();
        }
        // Redraws the rows that are already visible so that they reflect the emptied list.
        commentsListView.invalidateViews();
        commentsListView.refreshDrawableState();
        
        // The filtering by wallpaper happens below on each returned row, not in this call.
        XServerSDK.XSQuery(Comments.this, XServerSDK.COMMENTS_TABLE_NAME, XServerSDK.COMMENTS_CREATED_AT, "", new XServerSDK.XSQueryHandler() {

                @Override
                public void done(JSON queryResult, String error) {
                    if (error == null){
                        // success
                        for (int i = 0; i < queryResult.count(); i++) {
                            JSON cObj = queryResult.index(i);
                            
                            // String.matches treats wObj's ID as a regular expression that must
                            // match the whole pointer. For example, pointer "abc" with ID "abc" is
                            // kept, while "abcd" is not.
                            if (cObj.key(XServerSDK.COMMENTS_WALL_POINTER).stringValue().matches(wObj.key("ID_id").stringValue())){
                                commentsArray.add(cObj);
                            }
                            
                            // Deduplication runs once, on the last row. With zero rows the loop
                            // body never runs and no deduplication happens.
                            if (i == queryResult.count() - 1){
                                commentsArray = XServerSDK.XSRemoveDuplicatesFromArray(commentsArray);
                            }
                        
                        }
                        
                        // With no matching comments, showDataInListView is not called. Any adapter
                        // already attached stays in place and now reads the new empty list.
                        if (commentsArray.size() != 0){
                            XServerSDK.hideHUD();
                            showDataInListView();
                        } else {
                            XServerSDK.hideHUD();
                        }
                    } else {
                        XServerSDK.hideHUD();
                        XServerSDK.simpleAlert(error, ctx);
                    }
                }
            
        
        });
        
        
        
        
    }
    // queryComments <<

    // >> showDataInListView
    void showDataInListView(){
        
        // Local adapter over the commentsArray field. Count, item and getView index into whatever
        // list that field holds when the list view calls them.
        class ListAdapter extends BaseAdapter {
                private Context context;


                public ListAdapter(Context context) {
                    this.context = context;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // A row is inflated only when the list offers no recycled view. Otherwise an
                    // old row is reused, which is why the tag check below exists.
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflating with a null parent means the cell layout's root layout
                        // parameters are not resolved against the list.
                        convertView = inflater.inflate(R.layout.cell_comment, null);
                    }

                    final CircleImageView avatarImg = convertView.findViewById(R.id.ccAvatarImg);
                    
                    final TextView usernameTxt = convertView.findViewById(R.id.ccUsernameTxt);
                    usernameTxt.setTypeface(XServerSDK.osBold);
                    
                    final TextView commTxt = convertView.findViewById(R.id.ccCommentTxt);
                    commTxt.setTypeface(XServerSDK.osRegular);
                    
                    final Button reportButt = convertView.findViewById(R.id.ccReportButt);
                    

                    // The comment text and author are filled in only after the author lookup
                    // succeeds. Until then a recycled row keeps its previous contents; the tag
                    // names the comment the row shows now, so a late answer for another is dropped.
                    final JSON cObj = commentsArray.get(position);
                    final View row = convertView;
                    // The tag is set before the asynchronous lookup starts, so a later getView
                    // that reuses this row overwrites it first.
                    row.setTag(cObj);
                    
                    // fetch author of comment
                    XServerSDK.XSGetPointer(Comments.this, cObj.key(XServerSDK.COMMENTS_USER_POINTER).stringValue(), XServerSDK.USERS_TABLE_NAME, new XServerSDK.XSPointerHandler() {

                            // getView starts a fresh author lookup each time it runs, so scrolling
                            // a row back into view fetches its author again.
                            @Override
                            public void done(JSON pointer, String error) {
                                // The comparison is by identity: the row's tag must still be this
                                // same cObj object. If the row now shows another comment, the late
                                // answer is not written into it.
                                if (pointer != null && row.getTag() == cObj){
                                    // success
                                    Glide.with(ctx).load(pointer.key(XServerSDK.USERS_PROFILEPIC).stringValue()).into(avatarImg); 
                                    usernameTxt.setText(pointer.key(XServerSDK.USERS_USERNAME).stringValue());
                                    // The comment text is written together with the author, so a
                                    // row never shows text with a stale author.
                                    commTxt.setText(cObj.key(XServerSDK.COMMENTS_COMMENT).stringValue());

                                    // report action
                                    reportButt.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Reporting first asks for confirmation. Because
                                                // setCancelable(false) is set, back or an outside
                                                // tap does not dismiss the dialog; only the two
                                                // buttons do.
                                                new AlertDialog.Builder(ctx, R.style.alert)
                                                    .setMessage("Are you sure you want to report this comment as inappropriate to the Admin?")					 
                                                    .setTitle(R.string.app_name)
                                                    .setPositiveButton("Report Comment", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // proceed with comment report
                                                            List<String> userArray = XServerSDK.XSGetArrayFromJSONArray(cObj.key(XServerSDK.COMMENTS_REPORTED_BY).getJsonArray());
                                                            // The saved reported-by list gains the current
                                                            // user's ID. For example, stored ["u1"] becomes
                                                            // ["u1","u2"]. currentUser is set here because the
                                                            // list is only ever loaded after the user callback
                                                            // has succeeded.
                                                            userArray.add(currentUser.key("ID_id").stringValue());

                                                            // save object
                                                            RequestParams params = new RequestParams();
                                                            params.put("tableName", XServerSDK.COMMENTS_TABLE_NAME);
                                                            params.put("ID_id", cObj.key("ID_id").stringValue());
                                                            // The request names the comment's "ID_id" and
                                                            // carries only the enlarged reported-by list.
                                                            params.put(XServerSDK.COMMENTS_REPORTED_BY,XServerSDK.XSGetStringFromArray(userArray));

                                                            XServerSDK.XSObject(Comments.this, params, new XServerSDK.XSObjectHandler() {

                                                                    @Override
                                                                    public void done(String error, JSON result) {
                                                                        if (error == null){
                                                                            // The comment is dropped from the local list at the
                                                                            // position captured when the row was drawn. The
                                                                            // saved row itself is only updated with the new
                                                                            // reporter.
                                                                            commentsArray.remove(position);
                                                                            commentsListView.invalidateViews();
                                                                            commentsListView.refreshDrawableState();
                                                                            XServerSDK.simpleAlert("Thanks for reporting this comment. We will take action within 24h.", ctx);
                                                                        } else {
                                                                            XServerSDK.simpleAlert(error, ctx);
                                                                        }
                                                                    }		
                                                                });
                                                        }
                                                    })
                                                .setNegativeButton("Cancel",null)
                                                    .setCancelable(false)
                                                    .setIcon(R.drawable.logo)
                                                .create().show();

                                            }
                                        });
                                } else {
                                    // failed
                                    XServerSDK.simpleAlert(error, ctx);
                                }
                            }				
                        });
                    


                    // The view is returned at once; the author, avatar and text are filled in
                    // later by the lookup callback.
                    return convertView;
                }


                @Override
                public int getCount() {
                    // getCount reads the list field each time it is called, so it tracks removals
                    // and new queries.
                    return commentsArray.size();
                }

                @Override
                public Object getItem(int position) {
                    return commentsArray.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Row IDs are just positions, so an ID changes when an earlier row is removed.
                    return position;
                }
            }

        // Every call builds and attaches a new adapter, replacing the previous one.
        BaseAdapter listAdapter = new ListAdapter(ctx);
        commentsListView.setAdapter(listAdapter);
        
    }
    // showDataInListView <<

    // >> dismissKeyboard
    void dismissKeyboard() {
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the comment box's window token, and focus then leaves the
        // box.
        imm.hideSoftInputFromWindow(commentTxt.getWindowToken(), 0); // hide keyboard
        commentTxt.clearFocus();
    }
    // dismissKeyboard <<
    
}
