// Stand-in for Mob's cn.smssdk.EventHandler (Mob SMSSDK, which no registry serves): the callback
// that SMSSDK answers through, on a background thread.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE on success, else data is a Throwable whose message is
     *               JSON {"status":int,"detail":String}
     */
    public abstract void afterEvent(int event, int result, Object data);
}
