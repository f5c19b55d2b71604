package com.pribevel.fragments.questions;

import dagger.internal.Preconditions;

public final class QuestionViewModelKeyProvider {
   /**
    * Returns the same string as QuestionViewModelKey after passing it to Preconditions.checkNotNullFromProvides.
    */
   public static String getClassName() {
      String className = QuestionViewModelKey.getClassName();
      Preconditions.checkNotNullFromProvides(className);
      return className;
   }
}
