package app.telrilin.fkcaidianshi.bean;

/**
 * 一个已选的字：来自题目格子的位置、放入答案格子的位置和字本身
 */
public class Word {

	private int questionIndex;
	private int answerIndex;
	private String word;

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public int getAnswerIndex() {
		return answerIndex;
	}

	public void setAnswerIndex(int answerIndex) {
		this.answerIndex = answerIndex;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
