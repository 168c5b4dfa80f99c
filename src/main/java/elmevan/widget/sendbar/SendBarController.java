/*
 * Binds a Handler to this controller so that messages posted to it reach handleMessage, which
 * reports each one as handled.
 */
package elmevan.widget.sendbar;

import android.os.Handler;
import android.os.Message;

import elmevan.system.Controller;

public class SendBarController extends Controller<SendBarView> implements Handler.Callback {
    protected final Handler handler;

    public SendBarController(SendBarView host) {
        super(host);
        this.handler = new Handler(this);
    }

    public void send(String message) {

    }

    public boolean handleMessage(Message msg) {
        return true;
    }
}
