package com.example.theessenceof.style;

/**
 * An input row whose clear button comes and goes with its text.
 */
public interface EdtInterface {
	void hideBtn();

	void showBtn();
}
