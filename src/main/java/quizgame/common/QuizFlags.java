package quizgame.common;

/**
 * Declares flags as "final" constants, so that "if" statements
 * referencing these fields can switch code on or off.
 */
public final class QuizFlags {

  /**
   * Code guarded by if (QuizFlags.DISABLED) runs only when this is true.
   */
  public static final Boolean DISABLED = false;

  public QuizFlags() {  }
  
}
