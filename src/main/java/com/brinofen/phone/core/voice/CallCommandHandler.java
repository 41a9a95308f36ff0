/*
 * Declares a contract for queuing call commands as Runnables on an Android Handler, plus teardown.
 */
package com.brinofen.phone.core.voice;

import android.os.Handler;

public interface CallCommandHandler
{
  public abstract void destroy();

  public abstract Handler getCommandHandler();

  public abstract void postCommand(Runnable command);
}
