package rpc2.server;

/** Runs one request and returns its reply. */
public interface RpcExecutor {
    String execute(String request);
}
