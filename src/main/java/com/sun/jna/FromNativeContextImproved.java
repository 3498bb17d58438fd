package com.sun.jna;

import com.prirevio.annotation.RpcExposed;

/** See <code>FromNativeConverter</code> - used for conversion from native buffers to managed types.
*/
@RpcExposed
public class FromNativeContextImproved extends FromNativeContext{

  /**
   * Public, so code outside com.sun.jna can build a context for javaType.
   */
  public FromNativeContextImproved(Class javaType) {
    super(javaType);
  }  
}
