/*
 * Wraps an IBinder and an interface descriptor to build and send binder transactions. A caller
 * gets a request Parcel from obtainInterfaceParcel or createRequestParcel, which write the
 * descriptor as the interface token first. It then writes the arguments and passes the parcel,
 * with a transaction code, to one of the transact methods. Every transact method takes over the
 * request and recycles it. The void variants also recycle the reply, while transactAndGetReply and
 * transactForReply return it for the caller to read and recycle. proxyType is fixed at
 * construction and only picks between switch branches whose bodies are identical.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Base for binder proxies; requests are written with the interface descriptor.
public abstract class RemoteInterfaceProxy implements IInterface {
    /**
     * Read by asBinder, createRequestParcel, transactForReply and transactAndRecycle; no branch in
     * those switches behaves differently, so any int value gives the same results.
     */
    public final int proxyType;
    /**
     * Binder that receives every transaction sent by this class; asBinder returns it too.
     */
    public final IBinder remote;
    /**
     * Written as the interface token at the head of each request built by obtainInterfaceParcel
     * and createRequestParcel.
     */
    public final String descriptor;

    public RemoteInterfaceProxy(IBinder remote, String descriptor, int proxyType) {
        this.proxyType = proxyType;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        // Every case, default included, returns the same remote binder, so the result never
        // depends on proxyType.
        switch (proxyType) {
            case 0:
                return remote;
            case 1:
                return remote;
            case 2:
                return remote;
            case 3:
                return remote;
            case 4:
                return remote;
            default:
                return remote;
        }
    }

    /**
     * Runs a two-way transaction (flags 0) and discards the reply. readException rethrows any
     * exception the remote side wrote into the reply, and the finally block recycles both parcels
     * either way, so the caller must not use request after this call.
     */
    public void sendTransaction(Parcel request, int code) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, request, reply, 0);
                reply.readException();
            } finally {
                request.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as RemoteException leave through sneakyThrow unchanged,
            // which is why the method needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gives a pooled Parcel with the token already written; arguments must be written after it, in
     * the order the receiving side reads them.
     */
    public Parcel obtainInterfaceParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Same steps and ownership as sendTransaction: transact, rethrow any remote exception, then
     * recycle request and reply.
     */
    public void performTransaction(Parcel request, int code) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, request, reply, 0);
                reply.readException();
            } finally {
                request.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * On success the reply is returned positioned just past the exception header, ready for result
     * reads, and the caller must recycle it. A RuntimeException from transact or readException
     * recycles the reply before it is rethrown. The request is recycled on every path, and
     * RemoteException reaches the caller through the throws clause.
     */
    public Parcel transactAndGetReply(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }

    /**
     * Each branch obtains a Parcel and writes the descriptor token, so for any proxyType this
     * returns the same as obtainInterfaceParcel.
     */
    public Parcel createRequestParcel() {
        switch (proxyType) {
            case 2:
                {
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(descriptor);
                    return parcel;
                }
            case 3:
                {
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(descriptor);
                    return parcel;
                }
            case 4:
                {
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(descriptor);
                    return parcel;
                }
            default:
                {
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(descriptor);
                    return parcel;
                }
        }
    }

    /**
     * Same contract as transactAndGetReply, but checked exceptions are rethrown through
     * sneakyThrow rather than declared; all three branches run identical steps.
     */
    public Parcel transactForReply(Parcel request, int code) {
        try {
            switch (proxyType) {
                case 3:
                    {
                        Parcel reply = Parcel.obtain();
                        try {
                            remote.transact(code, request, reply, 0);
                            reply.readException();
                        } catch (RuntimeException e) {
                            reply.recycle();
                            throw e;
                        } finally {
                            request.recycle();
                        }
                        return reply;
                    }
                case 4:
                    {
                        Parcel reply = Parcel.obtain();
                        try {
                            remote.transact(code, request, reply, 0);
                            reply.readException();
                        } catch (RuntimeException e) {
                            reply.recycle();
                            throw e;
                        } finally {
                            request.recycle();
                        }
                        return reply;
                    }
                default:
                    {
                        Parcel reply = Parcel.obtain();
                        try {
                            remote.transact(code, request, reply, 0);
                            reply.readException();
                        } catch (RuntimeException e) {
                            reply.recycle();
                            throw e;
                        } finally {
                            request.recycle();
                        }
                        return reply;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Void counterpart of transactForReply: both parcels are recycled in finally, so nothing in
     * the reply can be read afterwards; every branch is the same.
     */
    public void transactAndRecycle(Parcel request, int code) {
        try {
            switch (proxyType) {
                case 3:
                    {
                        Parcel reply = Parcel.obtain();
                        try {
                            remote.transact(code, request, reply, 0);
                            reply.readException();
                        } finally {
                            request.recycle();
                            reply.recycle();
                        }
                        return;
                    }
                case 4:
                    {
                        Parcel reply = Parcel.obtain();
                        try {
                            remote.transact(code, request, reply, 0);
                            reply.readException();
                        } finally {
                            request.recycle();
                            reply.recycle();
                        }
                        return;
                    }
                default:
                    {
                        Parcel reply = Parcel.obtain();
                        try {
                            remote.transact(code, request, reply, 0);
                            reply.readException();
                        } finally {
                            request.recycle();
                            reply.recycle();
                        }
                        return;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException occurs; callers write
        // throw sneakyThrow(...) only so the compiler sees that the path ends, since this method
        // never returns normally.
        throw (T) thrown;
    }
}
