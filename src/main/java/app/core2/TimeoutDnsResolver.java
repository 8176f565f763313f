/*
 * Resolves host names for OkHttp with a time limit: each lookup runs InetAddress.getAllByName on a
 * new thread and waits at most timeoutSeconds for the result. Any failure, including a timeout or
 * an interruption, is rethrown as UnknownHostException with the original exception as its cause.
 */
package app.core2;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class TimeoutDnsResolver implements Dns {

    /**
     * The constructor always replaces this default of 5 with its argument.
     */
    public long timeoutSeconds = 5;

    public TimeoutDnsResolver(long timeout) {
        this.timeoutSeconds = timeout;
    }

    @Override
    public List<InetAddress> lookup(final String host) throws UnknownHostException {
        if (host == null) {
            throw new UnknownHostException("host name is null");
        } else {
            try {
                FutureTask lookupTask = new FutureTask(new Callable() {
                    @Override
                    public Object call() throws UnknownHostException {
                        return Arrays.asList(InetAddress.getAllByName(host));
                    }
                });
                Thread lookupThread = new Thread(lookupTask);
                lookupThread.start();
                // On timeout the lookup thread is not stopped and may still finish later.
                return (List) lookupTask.get(timeoutSeconds, TimeUnit.SECONDS);
            } catch (Exception ex) {
                UnknownHostException e = new UnknownHostException("Unable to resolve host " + host);
                e.initCause(ex);
                throw e;
            }
        }
    }
}
