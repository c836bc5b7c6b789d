/*
 * Holds the injected message box, core configuration, module and service registry, and defines no
 * behaviour beyond storing them.
 */
package rpc2.infra.mercury.gateway;

import services.ServiceRegistry;

import core.CoreConfig;
import core.IModule;

import rpc2.transport.messaging.MessageBox;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MercuryConnector {
  private static final Logger log = LoggerFactory.getLogger(MercuryConnector.class);
  MessageBox msgBox;
  private CoreConfig core;
  private IModule module;
  private ServiceRegistry services;
  
  /**
   * Bound as a singleton in RpcModule, so one instance holds these references.
   */
  @Inject
  public MercuryConnector(MessageBox msgBox, CoreConfig core, IModule module, ServiceRegistry services) {
    this.msgBox = msgBox;
    this.core = core;
    this.module = module;
    this.services = services;
  }

}
