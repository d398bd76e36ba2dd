// Stand-in for the hybrid web framework's AbstractActivity: a host screen that network results go to.
package m.client.android.library.core.view;

import android.app.Activity;
import android.os.Bundle;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.networks.http.AsyncHttpNetwork;

public abstract class AbstractActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHistoryManager.getInstance().push(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHistoryManager.getInstance().push(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHistoryManager.getInstance().remove(this);
		super.onDestroy();
	}

	/** A successful response: data is the JSON text for the page callback. Any thread. */
	public abstract void responseData(int dataType, String trCode, String callBackFunction, String data, NetReqOptions options);

	/** A failed request. Any thread. */
	public abstract void handlingError(AsyncHttpNetwork agent, String trCode, String errCode, String errMessage, NetReqOptions options);
}
