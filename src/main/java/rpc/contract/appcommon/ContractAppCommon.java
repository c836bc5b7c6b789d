/*
 * Class with no fields or methods; it only defines the type.
 */
package rpc.contract.appcommon;

public class ContractAppCommon {
}
