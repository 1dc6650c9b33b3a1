/* Stand-in for the hybrid terminal's magnetic card listener (not served: no terminal here). */
package app.device.cpos.hal.card;

public interface MagCardListener {
    void onResult(int errorId);
}
