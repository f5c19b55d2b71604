package com.pribevel.fragments.questions;

import g.b.c;

import i.a.a;

public final class QuestionViewModelKeyProvider implements a {
   /**
    * Returns the same string as QuestionViewModelKey after passing it to c.d.
    */
   public static String getClassName() {
      String className = QuestionViewModelKey.getClassName();
      c.d(className);
      return className;
   }
}
