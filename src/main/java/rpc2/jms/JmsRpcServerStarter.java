/*
 * Starts the RPC server for a module on the Mercury transport, the ActiveMQ transport, or both, as
 * configuration says. Each transport is looked up first under a key for the module and then under
 * a global key. When ActiveMQ starts, a shutdown hook is added that closes the JMS session.
 */
package rpc2.jms;

import core.Config;
import core.CoreConfig;
import core.IModule;

import javax.inject.Inject;
import javax.jms.Session;

import lifecycle.Hooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.server.RpcExecutor;
import rpc2.server.mercury.MercuryRpcServer;
import rpc2.server.responder.RpcResponder;

public class JmsRpcServerStarter {
    private  static final Logger log = LoggerFactory.getLogger(JmsRpcServerStarter.class);

	private final RpcResponder responder;

	private final JmsSessionProvider session;

	private MercuryRpcServer rpcServer;

	private Config core;

	private IModule module;

	@Inject
	public JmsRpcServerStarter(
			RpcResponder responder, 
			JmsSessionProvider session, 
            MercuryRpcServer rpcServer,
			CoreConfig core, IModule module){
		this.responder = responder;
		this.session = session;
		this.rpcServer = rpcServer;
		this.core = core;
		this.module = module;
	}
	
	boolean isMercuryEnabled() {
		
		// For a module named FOO the key is "enable.mercury.foo". When that key is set it decides
		// alone, otherwise "enable.mercury" decides, and its default is off.
		String mercuryModuleKey = "enable.mercury." + module.getModule().name().toLowerCase();
		
		// The value is read as a string first, so a key for the module that is set to false still
		// overrides the global setting.
		if(core.getString(mercuryModuleKey, null) != null)
			return core.getBoolean(mercuryModuleKey, false);
		
		return core.getBoolean("enable.mercury", false);
	}
	
	boolean isActiveMqEnabled() {
		String activeMqModuleKey = "enable.activemq." + module.getModule().name().toLowerCase();
		
		// Unlike Mercury, ActiveMQ is on by default at both levels.
		if(core.getString(activeMqModuleKey, null) != null)
			return core.getBoolean(activeMqModuleKey, true);
		
		return core.getBoolean("enable.activemq", true);
		
	}

	public void start(QueueName queueName,	RpcExecutor rpcExecutor) {


		// The two checks are independent, so both servers may start on the same queue name.
		if(isMercuryEnabled())
			rpcServer.start(queueName, rpcExecutor);
		
		
		if(isActiveMqEnabled()) {
			
			log.info("START ACTIVEMQ RPC SERVER");
			getResponder().start(queueName, rpcExecutor);
			
			// A hook is added on every call to start that enables ActiveMQ; errors while closing
			// are only logged at debug level.
			Hooks.instance().addHook(()-> {
				log.info("Closing session due to shutdown");
				try {
					 Session jmsSession = session.getSession();
					if (jmsSession != null)
						jmsSession.close();
				} catch (Exception ex) {
					log.debug("Error while closing JMS session in shutdown hook", ex);
				}
			});
		}
	}

	public RpcResponder getResponder() {
		return responder;
	}

}
