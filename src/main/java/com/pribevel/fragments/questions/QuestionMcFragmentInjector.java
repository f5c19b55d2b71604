/*
 * One-method interface whose implementers are handed a QuestionMcFragment through inject.
 */
package com.pribevel.fragments.questions;

public interface QuestionMcFragmentInjector {
   void inject(QuestionMcFragment instance);
}
