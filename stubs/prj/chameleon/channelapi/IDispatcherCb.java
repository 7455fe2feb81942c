// Stand-in for the channel SDK's callback; the real channel SDK is not served by any registry.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {

    void onFinished(int errorCode, JSONObject obj);
}
