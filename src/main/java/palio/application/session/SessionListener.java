/*
 * Told when a session starts or finishes, and when its connection is established or lost.
 */
package palio.application.session;

import java.util.EventListener;

public interface SessionListener extends EventListener {
  void sessionStarted(CommonSession session);
  void sessionFinished(CommonSession session);
  void connectionEstablished(CommonSession session);
  void connectionLost(CommonSession session, Exception exception);
}
