/*
 * Empty abstract base that implements ServiceCallback without adding any members.
 */
package app.callback;

import app.contract.ServiceCallback;

public abstract class ServiceCallbackBase implements ServiceCallback {
}
