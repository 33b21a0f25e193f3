/*
 * Displays one of three bundled raw text documents at full screen, chosen by the protocol_type
 * argument. Values 0 and 1 select two protocol files, and any other value selects the third. For 0
 * and 1 a close button dismisses the dialog. For other values the close button is hidden and
 * touches on covertText feed a GestureDetector, whose single tap closes the dialog. protocolType
 * must be set through setArguments before bindViews runs, or the default of 0 is used.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.util.ResourceIds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class ProtocolDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {

    private TextView protocolText;
    private ImageView closeButton;
    private TextView covertText;
    /**
     * Defaults to 0, the first protocol file, when no protocol_type argument is given.
     */
    private int protocolType = 0;
    private GestureDetector gestureDetector;

    public ProtocolDialog(Activity activity) {
        super(activity);
    }

    /**
     * Reads the whole raw resource line by line and appends "\n" after every line, including the
     * last. It returns the StringBuilder itself as the CharSequence. On an IOException it returns
     * an empty string, which leaves the text view blank.
     */
    private CharSequence readProtocolText() {
        Resources resources = getActivity().getResources();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Any value other than 0 or 1, for example 2 or -1, falls through to the third file.
            if (protocolType == 0) {
                inputStream = resources.openRawResource(ResourceIds.getId(activity, R.raw.hg_sdk_protocol));
            } else if (protocolType == 1) {
                inputStream = resources.openRawResource(ResourceIds.getId(activity, R.raw.hg_sdk_privacy_protocol));
            } else {
                inputStream = resources.openRawResource(ResourceIds.getId(activity, R.raw.hg_sdk_heroid));
            }
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            return builder;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Each stream is closed in its own try block, so a failure closing one does not stop
            // the others from being closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setArguments(Map<String, Object> params) {
        super.setArguments(params);
        if (params.get("protocol_type") != null) {
            // The value is unboxed from Integer, so a non-integer value throws a
            // ClassCastException. An absent key keeps the current type.
            this.protocolType = (int) params.get("protocol_type");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_user_agreement;
    }
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            onBackPressed();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch on covertText is consumed and passed to the detector, so it sees the full
        // down-up sequence it needs to report a single tap.
        gestureDetector.onTouchEvent(event);
        return true;
    }
    class GestureTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A single tap on covertText closes the dialog. onScroll returns false, so scrolling
            // is not treated as a tap.
            onBackPressed();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    @Override
    protected void bindViews() {
        protocolText = (TextView) findView(R.id.txt_protocol);
        closeButton = (ImageView) findView(R.id.img_close);
        covertText = (TextView) findView(R.id.txt_covert);
        closeButton.setOnClickListener(this);
        gestureDetector = new GestureDetector(activity, new GestureTapListener());

        // Types 0 and 1 close only through the button. Clearing the touch listener means the
        // gesture detector never receives events for these types.
        if(protocolType == 0 || protocolType == 1) {
            closeButton.setVisibility(View.VISIBLE);
            covertText.setVisibility(View.GONE);
            covertText.setOnTouchListener(null);
        }else{
            closeButton.setVisibility(View.GONE);
            covertText.setOnTouchListener(this);
        }
        // The file is read synchronously on each bindViews call.
        protocolText.setText(readProtocolText());
    }

    @Override
    public void setContentView(View view) {
        // Overridden so that whatever content BaseDialog installs fills the window, and the window
        // itself fills the screen, centered.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}
