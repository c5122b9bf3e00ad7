/*
 * Shows the top page. index loads news messages with messageService.findByNews(1), stores them in
 * the session as newsList, stores the current year as an Integer under birthYYYY, and forwards to
 * index.html. The public LoginForm and RegistForm fields are the form beans for that page.
 */
package jp.ralnovio.sinaburocast.action;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.Message;
import jp.ralnovio.sinaburocast.form.user.LoginForm;
import jp.ralnovio.sinaburocast.form.user.RegistForm;
import jp.ralnovio.sinaburocast.service.MessageService;

import org.seasar.struts.annotation.Execute;

public class IndexAction extends AbstractAction {
	public MessageService messageService;
	
	// フォームビーン
	public LoginForm loginForm;
	public RegistForm registForm;
	
	@Override
	@Execute(validator = false)
	public String index() {
		
		List<Message> messageList = new ArrayList<Message>();
		messageList = messageService.findByNews(1);
		session.setAttribute("newsList", messageList);
		
		String yy = SinaburoUtil.getTimeStringAs("yyyy");
		session.setAttribute("birthYYYY", Integer.parseInt(yy));
		
		return "index.html";
	}
}
