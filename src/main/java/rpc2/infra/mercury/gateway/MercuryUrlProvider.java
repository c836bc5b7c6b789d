package rpc2.infra.mercury.gateway;

import core.CoreConfig;
import core.IModule;
import core.NodeGroup;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MercuryUrlProvider {
  static final Logger log = LoggerFactory.getLogger(MercuryUrlProvider.class);
  private final CoreConfig core;
  private final IModule module;

  @Inject
  public MercuryUrlProvider(CoreConfig core, IModule module) {
    this.core = core;
    this.module = module;
  }
  
  public String getUrl() {
    NodeGroup nodeGroup = core.getNodeGroup();
    IModule.ModuleType moduleType = module.getModule();
    // Uses the enum name as it stands, e.g. mercury.BROKER.url for the BROKER module.
    String mercuryUrlKey = String.format("mercury.%s.url", moduleType.name());
    if (log.isDebugEnabled()) {
      log.debug(String.format("Looking mercury url in core.properties key %s", mercuryUrlKey));
    }
    String url = core.getProperty(mercuryUrlKey);
    if (url != null) return url;// url senza check sulla wellformedness
    // se non ho url mercury.MODULE.url
    // in core.properties provo a cercarla in configuration remote.host
    String remoteHost = core.getProperty("remote.host");
    // remote.host, which ServiceDiscovery writes, is used for store brokers, device modules on
    // device nodes, any updater, and any module on corp nodes. All other cases, and a missing
    // remote.host, fall back to localhost. No port is added, so MercuryGateway's 4010 default
    // applies.
    if (remoteHost != null)//se configurata l''host
      if ((nodeGroup == NodeGroup.STORE && moduleType == IModule.ModuleType.BROKER) || (nodeGroup == NodeGroup.DEVICE && moduleType == IModule.ModuleType.DEVICE) || moduleType == IModule.ModuleType.UPDATER  || nodeGroup == NodeGroup.CORP){
        return "tcps://" + remoteHost ;
      }
    return "tcps://localhost";
    
  }
}
