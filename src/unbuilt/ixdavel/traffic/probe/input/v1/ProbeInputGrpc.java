/*
 * Defines the gRPC client stubs and server binding for the ProbeInput service, which has a unary
 * Push call (PushRequest to PushResponse) and a bidirectional streaming PushStreamed call (Probe
 * messages to PushStreamedResponse messages). Method descriptors and the service descriptor are
 * created lazily under the class monitor and cached in volatile fields. The stubs, the server-side
 * default methods and bindService all share these cached instances. Clients get an async, a
 * blocking or a ListenableFuture stub from a Channel. Servers implement AsyncService and pass it
 * to bindService, which checks the registered methods against the service descriptor.
 */
package ixdavel.traffic.probe.input.v1;

import com.android.volley.toolbox.HurlStack;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.stream.JsonToken$EnumUnboxingLocalUtility;
import com.google.protobuf.ExtensionRegistryLite;

import de.lordetor.common.LocationHolder;
import de.lordetor.location.Edge;

import io.grpc.CallOptions;
import io.grpc.CallOptions$Builder;
import io.grpc.Channel;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.MethodDescriptor$MethodType;
import io.grpc.ServerMethodDefinition;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.protobuf.lite.ProtoLiteUtils$MessageMarshaller;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractBlockingStub;
import io.grpc.stub.AbstractFutureStub;
import io.grpc.stub.AbstractStub$StubFactory;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ClientCalls$CallToStreamObserverAdapter;
import io.grpc.stub.ClientCalls$GrpcFuture;
import io.grpc.stub.ClientCalls$StubType;
import io.grpc.stub.ClientCalls$ThreadlessExecutor;
import io.grpc.stub.ClientCalls$UnaryStreamToFuture;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import kotlin.ResultKt;

public final class ProbeInputGrpc {

  private ProbeInputGrpc() {}

  /**
   * Used as the service part of each full method name and as the descriptor's name, so "Push"
   * becomes "ixdavel.traffic.probe.input.v1.ProbeInput/Push".
   */
  public static final java.lang.String SERVICE_NAME = "ixdavel.traffic.probe.input.v1.ProbeInput";

  // Static method descriptors that strictly reflect the proto.
  private static volatile MethodDescriptor getPushMethod;

  /**
   * Uses double-checked locking: the volatile read avoids the lock once the descriptor exists, and
   * the re-check under the lock stops two threads from each building one. Every caller gets the
   * same instance, and bindService relies on that when it compares bound methods to descriptor
   * entries by identity.
   */
  public static MethodDescriptor getPushMethod() {
    MethodDescriptor getPushMethod;
    if ((getPushMethod = ProbeInputGrpc.getPushMethod) == null) {
      synchronized (ProbeInputGrpc.class) {
        // Another thread may have created the descriptor between the unlocked check and taking the
        // lock.
        if ((getPushMethod = ProbeInputGrpc.getPushMethod) == null) {
          ExtensionRegistryLite globalRegistry = ProtoLiteUtils.globalRegistry;
          // Unary method named "ixdavel.traffic.probe.input.v1.ProbeInput/Push"; both
          // directions are parsed through the message default instances.
          ProbeInputGrpc.getPushMethod = getPushMethod = new MethodDescriptor(
              MethodDescriptor$MethodType.UNARY,
              MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Push"),
              new ProtoLiteUtils$MessageMarshaller(ProbeService.PushRequest.getDefaultInstance()),
              new ProtoLiteUtils$MessageMarshaller(ProbeService.PushResponse.getDefaultInstance()),
              true);
        }
      }
    }
    return getPushMethod;
  }

  private static volatile MethodDescriptor getPushStreamedMethod;

  /**
   * Same lazy scheme as getPushMethod, but for a bidirectional stream: each request is a Probe and
   * each response a PushStreamedResponse.
   */
  public static MethodDescriptor getPushStreamedMethod() {
    MethodDescriptor getPushStreamedMethod;
    if ((getPushStreamedMethod = ProbeInputGrpc.getPushStreamedMethod) == null) {
      synchronized (ProbeInputGrpc.class) {
        if ((getPushStreamedMethod = ProbeInputGrpc.getPushStreamedMethod) == null) {
          ExtensionRegistryLite globalRegistry = ProtoLiteUtils.globalRegistry;
          ProbeInputGrpc.getPushStreamedMethod = getPushStreamedMethod = new MethodDescriptor(
              MethodDescriptor$MethodType.BIDI_STREAMING,
              MethodDescriptor.generateFullMethodName(SERVICE_NAME, "PushStreamed"),
              new ProtoLiteUtils$MessageMarshaller(ProbeService.Probe.getDefaultInstance()),
              new ProtoLiteUtils$MessageMarshaller(ProbeService.PushStreamedResponse.getDefaultInstance()),
              true);
        }
      }
    }
    return getPushStreamedMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static ProbeInputStub newStub(io.grpc.Channel channel) {
    // AbstractAsyncStub.newStub calls this factory with default call options; later copies with
    // changed options go through build instead.
    AbstractStub$StubFactory factory =
      new AbstractStub$StubFactory() {
        @java.lang.Override
        public ProbeInputStub newStub(io.grpc.Channel channel, io.grpc.CallOptions options) {
          return new ProbeInputStub(channel, options, 0);
        }
      };
    return (ProbeInputStub) AbstractAsyncStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static ProbeInputBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    AbstractStub$StubFactory factory =
      new AbstractStub$StubFactory() {
        @java.lang.Override
        public ProbeInputBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions options) {
          return new ProbeInputBlockingStub(channel, options, 0);
        }
      };
    return (ProbeInputBlockingStub) AbstractBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static ProbeInputFutureStub newFutureStub(
      io.grpc.Channel channel) {
    AbstractStub$StubFactory factory =
      new AbstractStub$StubFactory() {
        @java.lang.Override
        public ProbeInputFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions options) {
          return new ProbeInputFutureStub(channel, options, 0);
        }
      };
    return (ProbeInputFutureStub) AbstractFutureStub.newStub(factory, channel);
  }

  public interface AsyncService {

    /**
     * Unless overridden, replies to the client with an UNIMPLEMENTED status through
     * responseObserver.
     */
    default void push(ProbeService.PushRequest request,
        StreamObserver responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(ProbeInputGrpc.getPushMethod(), responseObserver);
    }

    /**
     * Override to receive the client's Probe stream; without an override the response observer is
     * failed with UNIMPLEMENTED.
     */
    default StreamObserver pushStreamed(
        StreamObserver responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(ProbeInputGrpc.getPushStreamedMethod(), responseObserver);
      return new HurlStack(7);
    }
  }

  /**
   * Base class for the server implementation of the service ProbeInput.
   */
  public static abstract class ProbeInputImplBase
      implements AsyncService {

    /**
     * Passes this implementation to the static bindService, which maps both RPCs to it.
     */
    public final io.grpc.ServerServiceDefinition bindService() {
      return ProbeInputGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service ProbeInput.
   */
  public static final class ProbeInputStub
      extends AbstractAsyncStub {
    /**
     * The public three-argument form is what the factory calls; the int argument is ignored.
     */
    public ProbeInputStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions, int unused) {
      this(channel, callOptions);
    }

    private ProbeInputStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by the stub base class when a with... method derives a copy that has new call
     * options.
     */
    @java.lang.Override
    public ProbeInputStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ProbeInputStub(channel, callOptions);
    }

    /**
     * Starts a new call with this stub's current options, sends exactly one request, and
     * half-closes. The single response or the error is delivered later to responseObserver on the
     * call's executor.
     */
    public void push(ProbeService.PushRequest request,
        StreamObserver responseObserver) {
      Grpc call = getChannel().newCall(ProbeInputGrpc.getPushMethod(), getCallOptions());
      Logger logger = ClientCalls.logger;
      // A null observer is rejected before the call is started, so nothing is sent.
      ResultKt.checkNotNull(responseObserver, "responseObserver");
      ClientCalls$UnaryStreamToFuture listener = new ClientCalls$UnaryStreamToFuture(responseObserver,
          new ClientCalls$CallToStreamObserverAdapter(call, false));
      // The call must be started before sendMessage or halfClose; it is started with empty
      // metadata.
      call.start(listener, new Metadata());
      listener.onStart();
      try {
        call.sendMessage(request);
        // Half-closing tells the server no more requests follow, which a unary call needs before
        // it can complete.
        call.halfClose();
      } catch (RuntimeException | Error e) {
        // cancelThrow cancels the call and rethrows the failure, so a send error never leaves the
        // call open.
        ClientCalls.cancelThrow(call, e);
        throw null;
      }
    }

    /**
     * Returns the request side of the stream: the caller sends Probe messages with onNext and ends
     * with onCompleted or onError. Responses arrive on responseObserver. Nothing is sent until the
     * caller uses the returned observer.
     */
    public StreamObserver pushStreamed(
        StreamObserver responseObserver) {
      Grpc call = getChannel().newCall(ProbeInputGrpc.getPushStreamedMethod(), getCallOptions());
      Logger logger = ClientCalls.logger;
      ResultKt.checkNotNull(responseObserver, "responseObserver");
      ClientCalls$CallToStreamObserverAdapter requestObserver = new ClientCalls$CallToStreamObserverAdapter(call, true);
      ClientCalls$UnaryStreamToFuture listener = new ClientCalls$UnaryStreamToFuture(responseObserver, requestObserver);
      call.start(listener, new Metadata());
      listener.onStart();
      return requestObserver;
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service ProbeInput.
   */
  public static final class ProbeInputBlockingStub
      extends AbstractBlockingStub {
    public ProbeInputBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions, int unused) {
      this(channel, callOptions);
    }

    private ProbeInputBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public ProbeInputBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ProbeInputBlockingStub(channel, callOptions);
    }

    /**
     * Runs the unary call on the calling thread. A ThreadlessExecutor queues the call's callbacks,
     * and this method drains them itself until the future holds a result. It then returns the
     * PushResponse or throws the call's failure as an unchecked exception.
     */
    public ProbeService.PushResponse push(ProbeService.PushRequest request) {
      Channel channel = getChannel();
      MethodDescriptor pushMethod = ProbeInputGrpc.getPushMethod();
      CallOptions callOptions = getCallOptions();
      Logger logger = ClientCalls.logger;
      ClientCalls$ThreadlessExecutor executor = new ClientCalls$ThreadlessExecutor();
      // Tags the options as a blocking stub call before the executor is attached.
      CallOptions$Builder optionsBuilder = CallOptions.toBuilder(callOptions.withOption(ClientCalls.STUB_TYPE_OPTION,
          ClientCalls$StubType.BLOCKING));
      // Routing callbacks to this executor means they run only while this thread is inside
      // waitAndDrain, not on a channel thread.
      optionsBuilder.executor = executor;
      Grpc call = channel.newCall(pushMethod, new CallOptions(optionsBuilder));
      boolean interrupted = false;
      Object response;
      try {
        ClientCalls$GrpcFuture future = new ClientCalls$GrpcFuture(call);
        ClientCalls$UnaryStreamToFuture listener = new ClientCalls$UnaryStreamToFuture(future);
        call.start(listener, new Metadata());
        listener.onStart();
        try {
          call.sendMessage(request);
          call.halfClose();
        } catch (RuntimeException | Error e) {
          ClientCalls.cancelThrow(call, e);
          throw null;
        }
        // Run the call's callbacks on this thread until the response arrives
        while (!future.isDone()) {
          try {
            if (false) {
              throw (InterruptedException) null;
            }
            // Blocks until at least one callback is queued, then runs the queued callbacks here.
            executor.waitAndDrain();
          } catch (InterruptedException e) {
            interrupted = true;
            // The call is cancelled instead of leaving the loop, so the loop keeps draining until
            // the cancellation completes the future.
            call.cancel("Thread interrupted", e);
          }
        }
        executor.shutdown();
        // Returns the response, or throws an unchecked exception carrying the call's status if it
        // failed or was cancelled.
        response = ClientCalls.getUnchecked(future);
      } catch (RuntimeException | Error e) {
        ClientCalls.cancelThrow(call, e);
        throw null;
      } finally {
        // Restores the interrupt flag that was cleared when waitAndDrain threw, so callers can
        // still see it.
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
      }
      return (ProbeService.PushResponse) response;
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service ProbeInput.
   */
  public static final class ProbeInputFutureStub
      extends AbstractFutureStub {
    public ProbeInputFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions, int unused) {
      this(channel, callOptions);
    }

    private ProbeInputFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    public ProbeInputFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new ProbeInputFutureStub(channel, callOptions);
    }

    /**
     * Same call sequence as the async push. The returned future completes with the PushResponse or
     * fails with the call's status, and cancelling it cancels the call.
     */
    public ListenableFuture push(
        ProbeService.PushRequest request) {
      Grpc call = getChannel().newCall(ProbeInputGrpc.getPushMethod(), getCallOptions());
      Logger logger = ClientCalls.logger;
      ClientCalls$GrpcFuture future = new ClientCalls$GrpcFuture(call);
      ClientCalls$UnaryStreamToFuture listener = new ClientCalls$UnaryStreamToFuture(future);
      call.start(listener, new Metadata());
      listener.onStart();
      try {
        call.sendMessage(request);
        call.halfClose();
        return future;
      } catch (RuntimeException | Error e) {
        ClientCalls.cancelThrow(call, e);
        throw null;
      }
    }
  }

  /**
   * These ids choose the branch in MethodHandlers.invoke, so each must match its case label.
   */
  private static final int METHODID_PUSH = 0;
  private static final int METHODID_PUSH_STREAMED = 1;

  /**
   * Sends an incoming call to the service implementation by methodId.
   */
  public static final class MethodHandlers<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    public MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Unary entry point; only METHODID_PUSH is handled, and any other id throws AssertionError.
     */
    public void invoke(Req request, StreamObserver responseObserver) {
      switch (methodId) {
        case METHODID_PUSH:
          serviceImpl.push((ProbeService.PushRequest) request, responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point; only METHODID_PUSH_STREAMED is handled, and it returns the
     * implementation's observer for incoming Probe messages.
     */
    public StreamObserver invoke(
        StreamObserver responseObserver) {
      switch (methodId) {
        case METHODID_PUSH_STREAMED:
          return serviceImpl.pushStreamed(responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Registers Push and then PushStreamed in a map keyed by full method name. Each registration
   * checks that the method belongs to this service and that the name is not already taken. The
   * result is then checked against the service descriptor, and any mismatch throws
   * IllegalStateException.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    io.grpc.ServiceDescriptor serviceDescriptor = ProbeInputGrpc.getServiceDescriptor();
    Edge builder =
        new Edge(serviceDescriptor);

    MethodDescriptor pushMethod = getPushMethod();
    new MethodHandlers<>(service, METHODID_PUSH);
    ResultKt.checkNotNull(pushMethod, "method must not be null");
    ServerMethodDefinition pushDefinition = new ServerMethodDefinition(pushMethod);
    // Both registrations are checked against this service name.
    String serviceName = (String) builder.sName;
    // The method's service part must equal the builder's service name, e.g.
    // "ixdavel.traffic.probe.input.v1.ProbeInput" for ".../ProbeInput/Push".
    boolean pushPrefixed = serviceName.equals(pushMethod.serviceName);
    String pushFullName = pushMethod.fullMethodName;
    ResultKt.checkArgument(pushPrefixed,
        "Method name should be prefixed with service name and separated with '/'. Expected service name: '%s'. Actual fully qualifed method name: '%s'.",
        serviceName, pushFullName);
    HashMap methods = (HashMap) builder.node2;
    // A second registration under the same full name fails this check before put can overwrite the
    // first.
    ResultKt.checkState(pushFullName, "Method by same name already registered: %s",
        !methods.containsKey(pushFullName));
    methods.put(pushFullName, pushDefinition);

    MethodDescriptor pushStreamedMethod = getPushStreamedMethod();
    new MethodHandlers<>(service, METHODID_PUSH_STREAMED);
    ResultKt.checkNotNull(pushStreamedMethod, "method must not be null");
    ServerMethodDefinition pushStreamedDefinition = new ServerMethodDefinition(pushStreamedMethod);
    boolean pushStreamedPrefixed = serviceName.equals(pushStreamedMethod.serviceName);
    String pushStreamedFullName = pushStreamedMethod.fullMethodName;
    ResultKt.checkArgument(pushStreamedPrefixed,
        "Method name should be prefixed with service name and separated with '/'. Expected service name: '%s'. Actual fully qualifed method name: '%s'.",
        serviceName, pushStreamedFullName);
    ResultKt.checkState(pushStreamedFullName, "Method by same name already registered: %s",
        !methods.containsKey(pushStreamedFullName));
    methods.put(pushStreamedFullName, pushStreamedDefinition);

    // If the builder holds no descriptor, one is built from the registered methods under
    // serviceName.
    ServiceDescriptor descriptor = (ServiceDescriptor) builder.node1;
    if (descriptor == null) {
      ArrayList boundMethods = new ArrayList<>(methods.size());
      for (ServerMethodDefinition definition : (Collection<ServerMethodDefinition>) methods.values()) {
        boundMethods.add(definition.method);
      }
      LocationHolder descriptorBuilder = new LocationHolder(12);
      descriptorBuilder.lastLocationDate = new ArrayList<>();
      ResultKt.checkNotNull(serviceName, "name");
      descriptorBuilder.location = serviceName;
      ((ArrayList) descriptorBuilder.lastLocationDate).addAll(boundMethods);
      descriptor = new ServiceDescriptor(descriptorBuilder);
    }

    // Every descriptor entry must be bound to the same method instance, and nothing else may be bound
    HashMap unmatched = new HashMap<>(methods);
    // Each descriptor entry removes its bound method from the copy. With both methods bound and
    // both in the descriptor, the copy ends empty.
    for (MethodDescriptor method : (List<MethodDescriptor>) descriptor.methods) {
      String fullMethodName = method.fullMethodName;
      ServerMethodDefinition definition = (ServerMethodDefinition) unmatched.remove(fullMethodName);
      if (definition == null) {
        throw new IllegalStateException(JsonToken$EnumUnboxingLocalUtility.m$1(
            "No method bound for descriptor entry ", fullMethodName));
      }
      // Compares by identity, which works because getPushMethod and getPushStreamedMethod hand the
      // same cached instance to the descriptor and to the registrations.
      if (definition.method != method) {
        throw new IllegalStateException(JsonToken$EnumUnboxingLocalUtility.m("Bound method for ",
            fullMethodName, " not same instance as method in service descriptor"));
      }
    }
    // Any leftover entry is a bound method the descriptor does not list; only the first leftover
    // name is reported.
    if (unmatched.size() > 0) {
      throw new IllegalStateException("No entry in descriptor matching bound method "
          + ((ServerMethodDefinition) unmatched.values().iterator().next()).method.fullMethodName);
    }
    ServerServiceDefinition definition = new ServerServiceDefinition();
    Collections.unmodifiableMap(new HashMap<>(methods));
    return definition;
  }

  /**
   * Cached service descriptor, built once by getServiceDescriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the descriptor once with the same double-checked locking as the method getters, listing
   * Push and then PushStreamed.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (ProbeInputGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          LocationHolder builder = new LocationHolder(12);
          builder.lastLocationDate = new ArrayList<>();
          builder.location = SERVICE_NAME;
          // getPushMethod also synchronizes on ProbeInputGrpc.class. Java monitors are reentrant,
          // so calling it while holding the lock cannot deadlock.
          MethodDescriptor pushMethod = getPushMethod();
          ResultKt.checkNotNull(pushMethod, "method");
          ((ArrayList) builder.lastLocationDate).add(pushMethod);
          MethodDescriptor pushStreamedMethod = getPushStreamedMethod();
          ResultKt.checkNotNull(pushStreamedMethod, "method");
          ((ArrayList) builder.lastLocationDate).add(pushStreamedMethod);
          serviceDescriptor = result = new ServiceDescriptor(builder);
        }
      }
    }
    return result;
  }
}
