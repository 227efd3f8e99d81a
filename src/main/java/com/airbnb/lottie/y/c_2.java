package com.airbnb.lottie.y;

/**
 * Supplies a value for each frame. By default the stored value is returned;
 * subclasses may compute one from the frame info instead.
 */
public class c_2<T> {
  /**
   * One holder is reused for every frame, so the frame info passed to a subclass is overwritten on
   * the next call and must not be kept.
   */
  private final b_2<T> a = new b_2<>();

  protected T b = null;

  public c_2() {}

  /**
   * Creates a callback that returns the given value.
   */
  public c_2(T value) {
    this.b = value;
  }

  public final void a(com.airbnb.lottie.s.c.a_2<?, ?> animation) {}

  /**
   * Override to compute a value from the frame info; the default ignores it and returns the stored
   * value, which is null when built with the no-argument constructor.
   */
  public T a(b_2<T> frameInfo) {
    return b;
  }

  public final T a(
      float startFrame,
      float endFrame,
      T startValue,
      T endValue,
      float linearKeyframeProgress,
      float interpolatedKeyframeProgress,
      float overallProgress) {
    a.a(
        startFrame,
        endFrame,
        startValue,
        endValue,
        linearKeyframeProgress,
        interpolatedKeyframeProgress,
        overallProgress);
    // Loads this frame's data into the shared holder, then asks the overridable method for the
    // value.
    return a(a);
  }
}
