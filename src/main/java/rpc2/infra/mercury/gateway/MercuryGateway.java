/*
 * Keeps a TCP client channel for the Mercury default gateway aimed at the URL supplied by
 * MercuryUrlProvider. start checks the module type and the enable flags, then launches runLoop
 * once on a background thread. runLoop probes the URL into a shared UrlProbe. The channel, created
 * on the first valid probe, reads its endpoint from that probe. The loop then polls every second
 * until the URL string changes, and closes the channel so that the next pass reconnects to the new
 * endpoint.
 */
package rpc2.infra.mercury.gateway;

import tasks.BackgroundRunner;

import util.ThreadUtil;

import core.AppInfo;
import core.CoreConfig;
import core.IModule;

import java.net.URI;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.transport.DefaultGateway;
import rpc2.net.channel.ClientChannel;
import rpc2.net.channel.tcp.TcpClientFactory;
import rpc2.transport.messaging.MessageBox;

/**
 * Mercury defaultGateway를 시작하는 모듈.
 */
public class MercuryGateway {
 private static final Logger log = LoggerFactory.getLogger(MercuryGateway.class);
 MessageBox msgBox;
 private CoreConfig core;
 private AppInfo appInfo;
 private IModule module;
 private MercuryUrlProvider urlProvider;
 private boolean started;

 @Inject
 public MercuryGateway(MessageBox msgBox, CoreConfig core, AppInfo appInfo, IModule module, MercuryUrlProvider urlProvider) {
  this.msgBox = msgBox;
  this.core = core;
  this.appInfo = appInfo;
  this.module = module;
  this.urlProvider = urlProvider;
 }

 /**
  * Parses one URL reading into an endpoint. On any failure it records the error text and leaves
  * result disabled, so result becomes enabled only after a complete, valid tcps URL.
  */
 class UrlProbe {
  ClientChannel.Endpoint result = new ClientChannel.Endpoint();
  String error;
  String url;
  URI uri;

  void probe() {
   result.enabled = false;
   try {
    url = urlProvider.getUrl();
    if (url == null || url.trim().length() == 0) throw new RuntimeException("Url non valido " + url);
    URI parsed = new URI(url);
    if (!"tcps".equals(parsed.getScheme())) throw new RuntimeException("Protocollo non valido " + parsed.getScheme());
    result.host = parsed.getHost();
    result.port = parsed.getPort();
    if (result.port < 0) result.port = 4010;
    this.url = url;
    uri = parsed;
    error = null;
    result.enabled = true;
   } catch (Exception e) {
    this.error = e.getClass().getSimpleName() + " " + e.getMessage();
  }
 }
 }

 /**
  * Never replaced, so the endpoint lambda given to the client always reads this object's latest
  * result.
  */
 UrlProbe currentProbe = new UrlProbe();
 /**
  * Esegue una programmazione per tenere vivi i canali tcp client per il defaultGateway.
  * I canali tcp si devono disconnettere/connettere automaticamente ad ogni switch.
  */
 public synchronized void start() {
  if (module.getModule() == IModule.ModuleType.BROKER_MASTER) return;// il Broker master non instanzia il defaultGateway
  // A module-specific flag such as enable.mercury.device overrides the global enable.mercury when
  // it is present; both default to off.
  String mercuryModuleKey = "enable.mercury."+module.getModule().name().toLowerCase();
  if (core.getProperty(mercuryModuleKey, null) != null){
	  if (!core.getBoolean(mercuryModuleKey, false)) return;
  }else {
      if (!core.getBoolean("enable.mercury", false)) return;
  }
  if (started) return;
  started = true;
  new BackgroundRunner().start("MrqDefaultGateway conf watcher", () -> runLoop());
 }
 
 public void runLoop () {
	 ClientChannel tcpClient = null;
	  for (;;) {
	   currentProbe.probe();
	    if (!currentProbe.result.enabled) {
	     log.info(String.format("START MERCURY ERROR URL. defaultGateway for app=[%s] module=[%s] url=[%s]", appInfo.getAppName(), module.getModule().name(), currentProbe.url));
	     ThreadUtil.sleep(10000);
	    } else {
	     log.info(String.format("START MERCURY defaultGateway for app=[%s] module=[%s] url=[%s]", appInfo.getAppName(), module.getModule().name(), currentProbe.url));
	     // The client and DefaultGateway are built only once; later passes reuse them, and only
	     // the probe contents change.
	     if (tcpClient == null) {
	      tcpClient = new TcpClientFactory().create();
	      tcpClient.setActive(true);
	      DefaultGateway defaultGateway = new DefaultGateway(msgBox, tcpClient);
	      defaultGateway.start(() -> buildCredentials());
	      tcpClient.setAddressProvider(() -> currentProbe.result);
	     }
	     // A separate probe is used for the comparison, so currentProbe keeps the old endpoint
	     // until the URL string actually differs.
	     UrlProbe nextProbe = new UrlProbe();
	     do {
	      ThreadUtil.sleep(1000);
	      nextProbe.probe();
	     } while (currentProbe.url.equals(nextProbe.url));
	     log.info(String.format("MERCURY URL changed from [%s] to [%s]", currentProbe.url, nextProbe.url));
	    }
	    if (tcpClient != null) {
	     tcpClient.close();// il canale è instanziato una sola volta, ma è disabilitato e abilitato in base al check della url valida
	     ThreadUtil.sleep(1000);
	    }
	   }
 }

 /**
  * Passed as a lambda, so the core id and token are read from CoreConfig each time it is called
  * rather than captured when the gateway starts.
  */
 private DefaultGateway.Credentials buildCredentials() {
  DefaultGateway.Credentials credentials = new DefaultGateway.Credentials();
  credentials.user = core.getCoreId();
  credentials.token = core.getToken();
  return credentials;
 }

}
