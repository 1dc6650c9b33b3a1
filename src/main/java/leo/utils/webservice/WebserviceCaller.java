/*
 * Calls SOAP methods asynchronously with ksoap2 and hands back results through tickets.
 * invokeMethod builds the envelope, registers a ResponseHolder under a fresh UUID ticket and
 * starts MethodCallerAsync on the thread pool. getResponse waits on that holder's semaphore up to
 * a timeout, then removes the ticket and turns the reply into nested Container and Item objects.
 * The background task releases the semaphore once, on success or failure, so each ticket is
 * collected at most once.
 */
package leo.utils.webservice;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebserviceCaller {

    private String url;
    private String namespace;
    private String action;
    private boolean isDotNet;
    private ConcurrentHashMap<String, ResponseHolder> responsePool = new ConcurrentHashMap<>();

    public WebserviceCaller(String url, String namespace, String action, boolean isDotNet) {
        this.url = url;
        this.namespace = namespace;
        this.action = action;
        this.isDotNet = isDotNet;


    }

    public String invokeMethod(String methodeName, Object... parameters) throws IOException, XmlPullParserException {
        String result = UUID.randomUUID().toString();
        ResponseHolder responseHolder = new ResponseHolder();

        SoapObject request = new SoapObject(namespace, methodeName);
        // Parameters are read as name/value pairs: ("id", 5, "code", "A") gives two properties. An
        // odd count throws ArrayIndexOutOfBoundsException, and a null value throws
        // NullPointerException at getClass.
        for (int i = 0; i < parameters.length; i += 2) {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(parameters[i].toString());
            propertyInfo.setValue(parameters[i + 1]);
            propertyInfo.setType(parameters[i + 1].getClass());
            propertyInfo.setNamespace(namespace);
            request.addProperty(propertyInfo);
        }
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        if (isDotNet)
            soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(url);

        // The SOAP action sent is the prefix followed by the method name, e.g. prefix "svc/" and
        // method "Login" give "svc/Login".
        MethodCallerAsync methodCallerAsync = new MethodCallerAsync(this, responseHolder, transport, soapEnvelope, action + methodeName);
        // The holder is registered before the task starts, so a getResponse issued right after
        // invokeMethod returns finds the ticket.
        responsePool.put(result, responseHolder);
        methodCallerAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }

    /**
     * timeOutMillis is unboxed, so passing null throws NullPointerException.
     */
    public Container getResponse(String ticketNumber, Long timeOutMillis) throws Exception {

        try {
            if (!responsePool.containsKey(ticketNumber)) {
                throw new TicketIsNotValidException();
            }
            ResponseHolder responseHolder = responsePool.get(ticketNumber);
            // On timeout null is returned and the ticket stays registered, so the caller can wait
            // again. Once the permit is taken the ticket is removed, and a later call with it
            // throws TicketIsNotValidException.
            if (responseHolder.getIsReady().tryAcquire(timeOutMillis, TimeUnit.MILLISECONDS)) {
                // An exception caught by the background task is rethrown here to the waiting
                // caller.
                if (responseHolder.getResponse() != null && responseHolder.getResponse() instanceof Exception) {
                    responsePool.remove(ticketNumber);
                    throw (Exception) responseHolder.getResponse();
                } else {
                    responsePool.remove(ticketNumber);
                    // Anything that is not a SoapObject goes to the SoapPrimitive overload. A null
                    // response yields one "result" item with a null value, and a response of
                    // another type throws ClassCastException.
                    if (responseHolder.getResponse() instanceof SoapObject)
                        return parsSoapObject((SoapObject) responseHolder.getResponse());
                    else
                        return parsSoapObject((SoapPrimitive) responseHolder.getResponse());
                }
            } else {
                return null;
            }
        } catch (Exception e){
            throw e;
        }
    }

    /**
     * Wraps a primitive reply as a single item named "result", readable with get(0) or
     * getString("result").
     */
    public static Container parsSoapObject(SoapPrimitive object) {
        Container container = new Container();
        container.add(new Item("result", object));
        return container;
    }

    /**
     * Nested SoapObjects become nested Containers recursively, keeping property names and order.
     * Other properties are stored as returned, and a null object yields null rather than an empty
     * container.
     */
    public static Container parsSoapObject(SoapObject object) {
        Container container = new Container();
        if(object==null)
            return null;
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo inf = new PropertyInfo();
            object.getPropertyInfo(i, inf);
            if (object.getProperty(i) instanceof SoapObject)
                container.add(new Item(inf.getName(), parsSoapObject((SoapObject) object.getProperty(i))));
            else
                container.add(new Item(inf.getName(), object.getProperty(i)));
        }
        return container;
    }

    public class TicketIsNotValidException extends Exception {

    }

    /**
     * An ordered list of named values; name lookups return the first matching item, or null when
     * none matches.
     */
    public static class Container {

        List<Item> values = new ArrayList<Item>();

        public void add(Item item) {
            values.add(item);
        }

        public int getCount() {
            return values.size();
        }

        public Object get(int index) {
            // Only the upper bound is checked: with two items, index 2 gives null, while a
            // negative index still throws IndexOutOfBoundsException.
            if (index > values.size() - 1)
                return null;
            else
                return values.get(index).get();
        }

        public String getString(int index) {
            if (index > values.size() - 1)
                return null;
            else
                return values.get(index).get() != null ? values.get(index).get().toString() : null;
        }

        public Container getContainer(int index) {
            if (index > values.size() - 1)
                return null;
            else
                return values.get(index) != null ? (Container) values.get(index).get() : null;
        }

        public Object get(String name) {
            for (Item item : values) {
                if (item.getName().equals(name)) {
                    return item.getValue() != null ? item.get() : null;
                }
            }
            return null;
        }

        public Container getContainer(String name) {
            for (Item item : values) {
                if (item.getName().equals(name)) {
                    return item.getValue() != null ? (Container) item.get() : null;
                }
            }
            return null;
        }

        public String getString(String name) {
            for (Item item : values) {
                if (item.getName().equals(name)) {
                    return item.getValue() != null ? item.get().toString() : null;
                }
            }
            return null;
        }

    }

    public static class Item {
        private String name;
        private Object value;

        public Item(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getValue() {
            return value;
        }

        /**
         * The cast is unchecked, so a type mismatch surfaces as ClassCastException where the
         * caller assigns the result.
         */
        public <T> T get() {
            if (value == null) return null;
            return (T) value;
        }

        public <T> List<T> getList() {
            if (value == null) return null;
            return (List<T>) value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    private class ResponseHolder {
        Semaphore isReady;
        Object response;

        public ResponseHolder() {
            isReady = new Semaphore(1);
            try {
                // Taking the only permit here makes the semaphore start closed, so tryAcquire in
                // getResponse waits until the background task releases it.
                isReady.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public Semaphore getIsReady() {
            return isReady;
        }

        public Object getResponse() {
            return response;
        }

        public void setResponse(Object response) {
            this.response = response;
        }
    }

    /**
     * Performs one blocking HTTP call on a pool thread and stores its outcome in the given holder.
     */
    private static class MethodCallerAsync extends AsyncTask {

        WebserviceCaller wsc;
        ResponseHolder holder;
        HttpTransportSE httpTransport;
        SoapSerializationEnvelope envelope;
        String action;

        public MethodCallerAsync(WebserviceCaller wsc, ResponseHolder holder, HttpTransportSE httpTransport, SoapSerializationEnvelope envelope, String action) {
            this.wsc = wsc;
            this.holder = holder;
            this.httpTransport = httpTransport;
            this.envelope = envelope;
            this.action = action;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            long start = System.currentTimeMillis();
            try {
                // The response is stored before the finally block releases the permit, so a waiter
                // that wakes sees the stored value.
                httpTransport.call(action, envelope);
                holder.setResponse(envelope.getResponse());
                System.out.println(">> " +action + "\n" + "result: "+holder.getResponse());
            } catch (Exception e) {
                System.out.println("[EXCEPTION: " + action + "]");
                e.printStackTrace();
                holder.setResponse(e);
            } finally {
                // Releasing in finally wakes the waiter on failures too, and it then receives the
                // stored exception.
                holder.getIsReady().release();
            }
            System.out.println("[TIME: " + action +": "+ (System.currentTimeMillis() - start) +"]");
            return null;
        }
    }
}
