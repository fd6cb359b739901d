package com.alvozo.ui;

import com.alvozo.doc.DocPanel;

/**
 * Renders the buffer of a DocPanel that still paints blank off the event
 * dispatch thread, then lets the panel paint the document.
 */
class DocRenderTask extends BackgroundTask {

	private DocPanel view;

	public DocRenderTask() {
		view = null;
	}

	public void setView(DocPanel view) {
		this.view = view;
	}

	public Object compute() {
		view.createBuffer();
		return view;
	}

	public void onComplete() {
		view.setBlankPaint(false);
		view.repaint();
	}
}
