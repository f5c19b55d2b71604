package com.pribevel.fragments.questions;

import g.b.c;

import i.a.a;

public final class QuestionMcViewModelKeyProvider implements a {
   /**
    * Returns the same string as QuestionMcViewModelKey after passing it to c.d.
    */
   public static String getClassName() {
      String className = QuestionMcViewModelKey.getClassName();
      c.d(className);
      return className;
   }
}
