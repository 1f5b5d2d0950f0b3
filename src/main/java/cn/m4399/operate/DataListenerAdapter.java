/*
 * Bridges an AlListener result to a DataListener<Void>. A success with code 200 becomes code 0,
 * any other result passes its own code through, and the data is always null.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.data.DataListener;

class DataListenerAdapter {
  static <T> AlListener<T> adapt(DataListener<Void> dataListener) {
    return new AlListener<T>() {
      @Override
      public void onFinished(AlResult<T> result) {
        // Both conditions are needed: a success with code 201 keeps 201, and a failure carrying
        // 200 keeps 200.
        int code = result.success() && result.code() == 200 ? 0 : result.code();
        dataListener.onFinished(code, result.message(), null);
      }
    };
  }
}
