/*
 * Declares the dependency-injection bindings for the RPC layer by mapping each interface to its
 * implementation. The classes passed as skip are handed to the superclass before any binding is
 * made. Most bindings are scoped as singletons, so the JMS queue, topic, session and connection,
 * the dispatcher, the message box and the log sink are shared by everything that injects them.
 */
package rpc2;

import binding.BindingModule;

import basic.rpc.BasicRpcImpl;
import basic.rpc.IBasicRpc;

import javax.inject.Singleton;

import log.LogSink;
import log.LogSinkImpl;

import rpc.contract.appcommon.ContractAppCommon;

import rpc2.dispatch.RequestRouter;
import rpc2.infra.ConnectionPool;
import rpc2.infra.ConnectionPoolImpl;
import rpc2.infra.ServiceLocator;
import rpc2.infra.mercury.factory.MercuryFactory;
import rpc2.infra.mercury.gateway.MercuryConnector;
import rpc2.infra.mercury.gateway.MercuryGateway;
import rpc2.infra.mercury.gateway.MercuryUrlProvider;
import rpc2.infra.session.SessionHandler;
import rpc2.infra.session.SessionKey;
import rpc2.infra.session.SessionManager;
import rpc2.infra.session.SessionManagerImpl;
import rpc2.jms.JmsConnection;
import rpc2.jms.JmsConnectionImpl;
import rpc2.jms.JmsQueue;
import rpc2.jms.JmsSession;
import rpc2.jms.JmsSessionImpl;
import rpc2.jms.JmsTopicImpl;
import rpc2.jms.JmsQueueImpl;
import rpc2.jms.JmsTopic;
import rpc2.transport.messaging.MessageBox;
import rpc2.transport.messaging.MessageBoxImpl;

public class RpcModule extends BindingModule {
  public RpcModule(Class... skip) {
    super(skip);
    bind(ConnectionPool.class).to(ConnectionPoolImpl.class);
    bind(rpc2.dispatch.RequestDispatcher.class).to(rpc2.dispatch.RequestDispatcherImpl.class).in(Singleton.class);
    bind(rpc2.commons.CommonsApi.class).to(rpc2.commons.CommonsImpl.class).in(Singleton.class);
    bind(JmsQueue.class).to(JmsQueueImpl.class).in(Singleton.class);
    bind(JmsTopic.class).to(JmsTopicImpl.class).in(Singleton.class);
    bind(JmsSession.class).to(JmsSessionImpl.class).in(Singleton.class);
    bind(IBasicRpc.class).to(BasicRpcImpl.class).in(Singleton.class);
    bind(ContractAppCommon.class).in(Singleton.class);
    bind(LogSink.class).to(LogSinkImpl.class).in(Singleton.class);
    
    // ConnectionPool above, and the session manager, session key and router bindings here, carry
    // no Singleton scope, so the injector is not told to share one instance of them.
    bind(SessionManager.class).to(SessionManagerImpl.class);
    bind(SessionKey.class).to(SessionHandler.class);

    bind(JmsConnection.class).to(JmsConnectionImpl.class).in(Singleton.class);
    bind(RequestRouter.class).to(ServiceLocator.class);
    bind(MessageBox.class).to(MessageBoxImpl.class).in(Singleton.class);
    
    // mercury
    bind(MercuryConnector.class).in(Singleton.class);
    bind(MercuryGateway.class).in(Singleton.class);
    bind(MercuryFactory.class).in(Singleton.class);
    bind(MercuryUrlProvider.class).in(Singleton.class);
  }
}
