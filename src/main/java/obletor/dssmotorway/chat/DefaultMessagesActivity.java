/*
 * Runs a single chat room: onCreate reads the user name, room name and room id from the launching
 * intent, builds the message list and input, and loads the room's messages through CHATAPI.
 * Sending posts the text through CHATSENDAPI and adds it to the list only when the server replies.
 * While the screen is started, a local "MyData" broadcast triggers a fresh load that passes
 * chatid, which each load sets to the chat_id of the last record it reads. Tapping a message image
 * downloads it on a worker thread into a zoom view that the next back press hides.
 */
package obletor.dssmotorway.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jsibbold.zoomage.ZoomageView;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import obletor.dssmotorway.HomeV2;
import obletor.dssmotorway.R;
import obletor.dssmotorway.connection.CHATAPI;
import obletor.dssmotorway.connection.CHATSENDAPI;
import obletor.dssmotorway.utils.AppPreference;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultMessagesActivity extends DemoMessagesActivity
    implements MessageInput.InputListener,
    MessageInput.AttachmentsListener,
    MessageInput.TypingListener {

  private static final String TAG = "DefaultMessagesActivity";

  /**
   * Starts the screen without extras, so onCreate finds no user name and returns before building
   * the list.
   */
  public static void open(Context context) {
    context.startActivity(new Intent(context, DefaultMessagesActivity.class));
  }
  View rootView;
  public User user;
  private MessagesList messagesList;
  public String roomname = "";
  public String roomid = "";
  public CHATAPI chatAPI;
  public CHATSENDAPI chatSendAPI;
  public AppPreference appPreference;

  public  String username = "";
  /**
   * Chat id of the last record read by a load; sent as the second request parameter of the next
   * load.
   */
  public String chatid = "0";
  private ProgressBar progressBar;
  private Integer firstload = 1;
  private ZoomageView imageZoom;
  /**
   * 1 while the zoom view shows a tapped image; onBackPressed hides it and resets this to 0
   * instead of running the normal back handling.
   */
  private Integer zoomimage = 0;


  private ImageView img_extend;
  /**
   * Accumulated pinch scale, kept between gestures and clamped by ScaleListener to 0.1 through 10.
   */
  private float mScaleFactor = 1.0f;
  private ScaleGestureDetector mScaleGestureDetector;
  @Override
  protected void onStart() {
    super.onStart();
    // Registered here and removed in onStop, so reload broadcasts are only handled while the
    // screen is started.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
        new IntentFilter("MyData")
    );
  }
  @Override
  protected void onStop() {
    super.onStop();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    setContentView(R.layout.activity_custom_layout_messages);
    imageZoom = (ZoomageView) findViewById(R.id.myZoomageView);

    Intent intent = getIntent();
    appPreference = new AppPreference(DefaultMessagesActivity.this);
    img_extend = findViewById(R.id.expanded_image);


      this.username = intent.getStringExtra("username");
      // A missing "username" extra or the value "Username" returns before the title, list, input
      // and scale detector are set up.
      if(this.username == null || this.username.equals("Username")) {
        Log.d(TAG,"EXITxxxxx");
        return;
      }
      this.roomname = intent.getStringExtra("roomname");
      this.roomid = intent.getStringExtra("roomid");

      Log.d(TAG,"NEW USERNAME="+username);

      // Id "0" equals the sender id given to the adapter in initAdapter, so this user's messages
      // use the outgoing layout.
      user = new User("0",username,"https://www.chathost.example/dss18/m_traffic_logo_01.png", true);

      connectCHATAPI();


    this.setTitle(roomname);

    this.messagesList = (MessagesList) findViewById(R.id.messagesList);
    initAdapter();

    MessageInput input = (MessageInput) findViewById(R.id.input);
    input.setInputListener(this);
    input.setTypingListener(this);
    input.setAttachmentsListener(this);

    // Replaces the expanded_image view found above; pinch scaling acts on this view.
    img_extend =findViewById(R.id.imageView);

    mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());


  }

  @Override
  public boolean onSubmit(CharSequence input) {
    Log.d(TAG,"appPreference.getUser(): "+appPreference.getUser());

    // No stored user, or the placeholder "Username", sends nothing.
    if(appPreference.getUser().equals("") || appPreference.getUser().equals("Username")) {
      return true;
    }
    chatSendAPI = new CHATSENDAPI();

    Log.d(TAG,"appPreference.getUser(): "+appPreference.getUser());
    if(!appPreference.getUser().equals("")){
      if(!appPreference.getUser().equals("Username")) {
        // The message joins the list only in this callback, stamped with the server's time, so
        // nothing is shown until the server replies.
        chatSendAPI.setListener(new CHATSENDAPI.CHATSENDAPIListener() {
          @Override
          public void onCHATSENDAPIPostExecuteConcluded(String result) {

            try {
              JSONObject jObject = new JSONObject(result);

              String createdAt = jObject.optString("msgtime2");

              // "msgtime2" must match yyyy-MM-dd HH:mm:ss, or the message is stamped with the
              // phone's time.
              Date d1 = fromStringToDate(createdAt, "yyyy-MM-dd HH:mm:ss");
              if (d1 == null) {
                d1 = new Date();
              }
              String reportDate = DateFormat.getDateInstance().format(d1);
              Log.d(TAG, "Result Date " + reportDate);
              Message message = new Message("0", user, input.toString(), d1);
              messagesAdapter.addToStart(message, true);
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }

          @Override
          public void onCHATSENDAPIPreExecuteConcluded() {

          }

        });

        // Request order: stored user, platform, room id, message type, text.
        String[] params = new String[5];
        params[0] = appPreference.getUser();
        params[1] = "android";
        params[2] = roomid;
        params[3] = "text";
        params[4] = input.toString();
        chatSendAPI.execute(params);
      }
    }

    return true;
  }

  private void connectCHATAPI() {
    // A fresh task object for each load; the listener below handles its reply.
    this.chatAPI = new CHATAPI();

    Log.d(TAG,"APICHATRELOAD1"+appPreference.getUser());
    if(!appPreference.getUser().equals("")) {
      if(!appPreference.getUser().equals("Username")) {
      }
    }

    chatAPI.setListener(new CHATAPI.CHATAPIListener() {
      @Override
      public void onCHATAPIPostExecuteConcluded(String result) {

        try {
          Log.d(TAG,"APICHATRELOAD2"+appPreference.getUser());

          ArrayList<Message> messages = new ArrayList<>();
          // The reply must be a JSON object with a "data" array of one record per message; without
          // that array getJSONArray throws, the exception is caught, and the list is left
          // unchanged.
          JSONObject jObj = new JSONObject(result);
          String msg;
          String msgdate;
          String name;
          String type;
          JSONArray json_array = jObj.getJSONArray("data");
          for (int i = 0; i < json_array.length(); i++) {

            DefaultMessagesActivity.this.chatid = json_array.optJSONObject(i).optString("chat_id");
            msg = json_array.optJSONObject(i).optString("message");
            msgdate = json_array.optJSONObject(i).optString("strdate");
            // Unlike sending, a time that fails to parse leaves d1 null here.
            Date d1 = fromStringToDate(msgdate, "yyyy-MM-dd HH:mm:ss");

            name = json_array.optJSONObject(i).optString("name");
            type = json_array.optJSONObject(i).optString("type");

            Message resultmsg = null;
            // Records with an empty message are skipped.
            if(!msg.isEmpty()) {
              // Records whose name equals the current user get id "0" and so show as outgoing; any
              // other name gets id "1" and an incoming layout.
              if (username.equals(name)) {
                user = new User("0", username, "http://www.chathost.example/dss18/image/m_traffic_logo_01.png", true);
                if (type.equals("image")) {
                  resultmsg = new Message("0", user, d1, "");
                  // For image records the message field is wrapped as the message's image.
                  Message.Image imageconv = new Message.Image(msg);
                  resultmsg.setImage(imageconv);
                  messages.add(resultmsg);
                } else {
                  resultmsg = new Message("0", user, msg, d1);
                  messages.add(resultmsg);
                }

              } else {
                User olduser = new User("1", name, "http://www.chathost.example/dss18/image/m_traffic_logo_01.png", true);
                if (type.equals("image")) {
                  resultmsg = new Message("0", olduser, d1, "");
                  Message.Image imageconv = new Message.Image(msg);
                  resultmsg.setImage(imageconv);
                  messages.add(resultmsg);
                } else {
                  resultmsg = new Message("0", olduser, msg, d1);
                  messages.add(resultmsg);
                }
              }

              if(DefaultMessagesActivity.this.chatid != "0") {
                Log.d(TAG,"APICHATRELOAD3 "+resultmsg.getText());
                messagesAdapter.addToStart(resultmsg, true);
              }
            }


          }
          if(DefaultMessagesActivity.this.chatid == "0") {
            firstload = 2;
            messagesAdapter.addToEnd(messages, true);
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      @Override
      public void onCHATAPIPreExecuteConcluded() {



      }
    });



    // Load request: room id, then the last chat id read.
    String[] params = new String[2];
    params[0] = roomid;
    params[1] = this.chatid;
    this.chatAPI.execute(params);
  }

  private void initAdapter() {
    MessagesListAdapter.HoldersConfig holdersConfig = new MessagesListAdapter.HoldersConfig();

    holdersConfig.setIncoming(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message);

    holdersConfig.setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message);
    holdersConfig.setOutcoming(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);
    // Messages whose user id is "0" go to the outgoing holder, others to the custom incoming
    // holders.
    this.messagesAdapter = new MessagesListAdapter<>("0", holdersConfig, this.imageLoader);
    this.messagesAdapter.enableSelectionMode(this);
    this.messagesAdapter.setLoadMoreListener(this);
    this.messagesAdapter.registerViewClickListener(R.id.image, new MessagesListAdapter.OnMessageViewClickListener<Message>() {
      @Override
      public void onMessageViewClick(View view, final Message message) {
        Log.d(TAG,"CLICKCHAT"+message.getImageUrl());
        // The download runs off the main thread; the zoom view shows its result on the main thread.
        new Thread(new Runnable() {
          @Override
          public void run() {
            final Bitmap b =getBitmapFromURL(message.getImageUrl());
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                imageZoom.setImageBitmap(b);
                imageZoom.setVisibility(View.VISIBLE);
                // Marks the zoom view as open for onBackPressed.
                zoomimage = 1;
              }
            });
          }
        }).start();
      }
    });

    this.messagesList.setAdapter(this.messagesAdapter);
  }

  /**
   * Parses with a new SimpleDateFormat in the default locale on each call; a string that does not
   * fit the pattern prints the error and yields null.
   */
  public static Date fromStringToDate(final String str, final String format) {
    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
    try {
      return simpleDateFormat.parse(str);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onAddAttachments() {
  }

  @Override
  public void onStartTyping() {
    Log.v("Typing listener", getString(R.string.start_typing_status));
  }

  @Override
  public void onStopTyping() {
    Log.v("Typing listener", getString(R.string.stop_typing_status));
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    // Every touch reaching the activity goes to the scale detector, once onCreate has set it up,
    // and is reported as consumed.
    if (mScaleGestureDetector != null) {
      mScaleGestureDetector.onTouchEvent(motionEvent);
    }
    return true;
  }

  /**
   * Blocking download; any IOException, including one for a malformed URL, returns null, and a
   * body BitmapFactory cannot decode also yields null.
   */
  public static Bitmap getBitmapFromURL(String src) {

    try {
      URL url = new URL(src);
      HttpURLConnection connection = (HttpURLConnection) url
              .openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();
      Bitmap myBitmap = BitmapFactory.decodeStream(input);
      input.close();
      connection.disconnect();
      return myBitmap;
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public void onBackPressed() {

      // Back first closes an open image zoom; only with no zoom shown does the normal back
      // behaviour run.
      if(zoomimage == 1){
        imageZoom.setVisibility(View.GONE);
        zoomimage = 0;
      }else {
        super.onBackPressed();
      }
  }

  /**
   * When back is pressed and this activity is the task root,
   * open the HomeV2 activity instead.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // On the task root, back opens HomeV2 and consumes the key without finishing this screen.
    if (keyCode == KeyEvent.KEYCODE_BACK){
      if (isTaskRoot()) {
        Intent intent = new Intent(getBaseContext(), HomeV2.class);
        startActivity(intent);
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Get extra data included in the Intent
      Log.d(TAG, "DATA SET " + intent.getExtras().getString("roomid"));
      Log.d(TAG, "DATA SET " + intent.getExtras().getString("roomname"));
      Log.d(TAG, "DATA SET RELOAD CHAT ID="+ chatid);
      // A screen that returned early from onCreate has no list to reload.
      if (messagesAdapter != null) {
        connectCHATAPI();
      }
    }
  };

  private class ScaleListener extends
          ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScale(ScaleGestureDetector mScaleGestureDetector) {

      // Example: a factor of 1.0 and a gesture of 1.5 give 1.5; 8.0 times 2.0 gives 16, clamped to
      // 10.
      mScaleFactor *= mScaleGestureDetector.getScaleFactor();
      mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
      img_extend.setScaleX(mScaleFactor);
      img_extend.setScaleY(mScaleFactor);

      return true;
    }
  }

}
