/*
 * Connects a SendBarView to posting a comment on one shine, optionally as a reply, and locks the
 * bar once a post starts.
 */
package com.ixrivel.travel.shine.comment;

import android.text.TextUtils;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineComment;

import elmevan.widget.sendbar.SendBarController;
import elmevan.widget.sendbar.SendBarView;

public class CommentSendBarController extends SendBarController {
	
	private int shineId;
	private ShineComment replyComment;

	public CommentSendBarController(SendBarView host) {
		super(host);
		host.setController(this);
	}
	
	public void setTarget(int shineId, ShineComment comment, String replyTemplate) {
		SendBarView host = getHost();
		if (host == null)
			return;
		
		this.shineId = shineId;
		this.replyComment = comment;
		
		if (comment == null) {
			host.setEditViewHint(R.string.add_comment);
		} else if (App.SELF != null && comment.author.getId() == App.SELF.getId()) {
			this.replyComment = null;
			host.setEditViewHint(R.string.add_comment);
		} else {
			host.setEditViewHint(replyTemplate.replace("$1", comment.author.getNickname()));
		}
	}

	@Override
	public void send(String content) {
		SendBarView host = getHost();
		if (host == null || TextUtils.isEmpty(content)) {
			return;
		}
		
		if (host == null) {
			return;
		}
		
		// A non-null tag means a request was started, so editing and sending stay disabled until
		// something enables them again.
		String tag = ShineComment.create(shineId, content, replyComment);
		if (tag != null) {
			host.setEditViewEnabled(false);
			host.setSendButtonEnabled(false);
		}
	}
}
