package com.airbnb.lottie.y;

public interface e<T> {
  /**
   * Returns the value to use for the frame described by frameInfo.
   */
  T a(b_2<T> frameInfo);
}
