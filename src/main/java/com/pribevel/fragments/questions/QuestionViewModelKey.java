/*
 * Supplies the fully qualified view model class name as a fixed key.
 */
package com.pribevel.fragments.questions;

public final class QuestionViewModelKey {
   public static String getClassName() {
      return "com.pribevel.fragments.questions.QuestionViewModel";
   }
}
