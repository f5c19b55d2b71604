package com.pribevel.fragments.questions;

import dagger.internal.Preconditions;

public final class QuestionMcViewModelKeyProvider {
   /**
    * Returns the same string as QuestionMcViewModelKey after passing it to Preconditions.checkNotNullFromProvides.
    */
   public static String getClassName() {
      String className = QuestionMcViewModelKey.getClassName();
      Preconditions.checkNotNullFromProvides(className);
      return className;
   }
}
