package basic.rpc;

import rpc2.server.RpcExecutor;

/** The node's own executor: it answers each request with the body it was given. */
public class BasicRpcImpl implements IBasicRpc, RpcExecutor {
    @Override
    public String execute(String request) {
        return request;
    }
}
