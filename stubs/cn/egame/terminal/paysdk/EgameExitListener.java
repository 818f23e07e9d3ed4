/* Stand-in for the telecom billing SDK's exit callback. */
package cn.egame.terminal.paysdk;

public interface EgameExitListener {

	void exit();

	void cancel();
}
