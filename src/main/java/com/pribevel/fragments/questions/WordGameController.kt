package com.pribevel.fragments.questions

import com.pribevel.customViews.LetterKeyboardView
import com.pribevel.customViews.WordQuestionView

/**
 * Puts the word game of [viewModel] on the screen: the answer's blocks in [questionView] and the
 * letter keys of [keyboardView], whose taps go back to the view model.
 */
class WordGameController(
    private val viewModel: QuestionViewModel,
    private val questionView: WordQuestionView,
    private val keyboardView: LetterKeyboardView
) {

    fun bind() {
        keyboardView.bind(viewModel.keyboardLetters) { viewModel.onKeyboardLetterClicked(it) }
        questionView.setOnBlockTapListener { viewModel.onSolutionBlockClicked(it) }
        resetGame()
    }

    /** Shows every block and key as the view model holds them. */
    fun resetGame() {
        val question = viewModel.wordQuestion ?: return
        questionView.showBlocks(viewModel.wordAnswer, viewModel.wordTries(), question.status)
        viewModel.keyboardLetters.indices.forEach { keyboardView.setKeyShown(it, viewModel.isKeyFree(it)) }
    }

    /** The key [id] went to its block. */
    fun selectAnswer(id: Int) {
        val position = viewModel.blockOfKey(id)
        if (position >= 0) questionView.setBlockLetter(position, viewModel.keyboardLetters[id])
        keyboardView.setKeyShown(id, false)
    }
}
