// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves: only the
// members this app uses. It holds no keys and reaches no service.
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ call.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
