package isky.user.view;

import isky.app.interfaceDefine.URLHandleListener;
import isky.carpool.delegate.UIDataInterface;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Collects what a service hands its delegate (or URLTool its listener), for tests that call the app's services. */
class Replies implements UIDataInterface, URLHandleListener {
    private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

    public void onDataArrived(Object obj, int msgId) {
        queue.add(new Object[] { "data", obj, msgId });
    }

    public void onItemRefreshDataArrived(int index, Object obj, int msgId, int dataType) {
        queue.add(new Object[] { "item", obj, msgId });
    }

    public void onDataEmpty(String message, int msgId) {
        queue.add(new Object[] { "empty", message, msgId });
    }

    public void onRequestFailed(String message, int msgId) {
        queue.add(new Object[] { "failed", message, msgId });
    }

    public void onURLConnected(String response) {
        onDataArrived(response, 0);
    }

    public void onURLConnectFailed() {
        onRequestFailed("connect failed", 0);
    }

    public void onURLConnectTimeOut(SocketTimeoutException e) {
        onRequestFailed("timeout", 0);
    }

    public void onURLLinkExcetpion(MalformedURLException e) {
        onRequestFailed("malformed", 0);
    }

    public void onURLIOException(IOException e) {
        onRequestFailed("io", 0);
    }

    /** How many failures have been reported so far and are not yet taken. */
    int failures() {
        return (int) queue.stream().filter(reply -> reply[0].equals("failed")).count();
    }

    /** The next reply's object; fails on a reply other than data or item. */
    Object next() throws InterruptedException {
        Object[] reply = queue.poll(15, TimeUnit.SECONDS);
        if (reply == null || !(reply[0].equals("data") || reply[0].equals("item")))
            throw new AssertionError(reply == null ? "no reply" : reply[0] + " " + reply[1] + " " + reply[2]);
        return reply[1];
    }
}
