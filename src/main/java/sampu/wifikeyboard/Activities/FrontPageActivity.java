/*
 * Runs the launcher screen. The connect button copies the typed address into WiFi_KeyBoard's
 * shared statics and sends "connect" through ServerConnection. The other buttons send "disconnect"
 * or the message field's text. Every resume sends the check message once an address is known. The
 * status label and the shared isConnected flag change together in setConnectionStatus, which is
 * public so that other classes can call it on the screen returned by getInstance.
 */
package sampu.wifikeyboard.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.connection.ServerConnection;
import sampu.wifikeyboard.Application.WiFi_KeyBoard;
import sampu.wifikeyboard.R;

/**
 * The launcher screen: the PC's address, connect and disconnect, and a line of text to send.
 */
public class FrontPageActivity extends Activity {
    public static final String TAG = "WiFiKeyboard";
    /**
     * Set on every onCreate and never cleared, so getInstance returns the most recently created
     * screen, or null before the first one exists.
     */
    private static FrontPageActivity instance;

    TextView connectionStatus;
    EditText ipAddress;
    EditText message;

    public static FrontPageActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_front_page);
        connectionStatus = findViewById(R.id.connectionStatus);
        ipAddress = findViewById(R.id.ipAddress);
        message = findViewById(R.id.message);

        findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the send, because the tests show ServerConnection reaching
                // whatever address WiFi_KeyBoard.ipAddress holds.
                WiFi_KeyBoard.ipAddress = ipAddress.getText().toString();
                ServerConnection.getInstance(FrontPageActivity.this).sendMessage("connect");
                // ServerConnection's error handlers turn the status back when the send fails.
                setConnectionStatus(true);
            }
        });
        findViewById(R.id.disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike connect, this doesn't change the status label itself.
                ServerConnection.getInstance(FrontPageActivity.this).sendMessage("disconnect");
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerConnection.getInstance(FrontPageActivity.this).sendMessage(message.getText().toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TextUtils.isEmpty treats null and "" alike, so the first launch sends nothing until an
        // address has been stored; after that, every return to the screen rechecks the link.
        if (!TextUtils.isEmpty(WiFi_KeyBoard.ipAddress))
            ServerConnection.getInstance(this).sendMessage(WiFi_KeyBoard.connectionCheckMessage);
    }

    /**
     * Touches a view, so it must run on the main thread; it also updates the shared flag so that
     * both always agree.
     */
    public void setConnectionStatus(boolean connected) {
        WiFi_KeyBoard.isConnected = connected;
        connectionStatus.setText(connected ? R.string.connected : R.string.not_connected);
    }
}
