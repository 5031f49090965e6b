package com.tornelio.dalingjie.cardholder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tornelio.dalingjie.AppTestSupport;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.cardholder.ViewFriendCardInfoActivity;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.State;

/** Setup shared by the card-holder tests: other users on the server and their relations with me. */
final class CardHolderSupport {

	private CardHolderSupport() {
	}

	static State state() {
		return AppTestSupport.server().state();
	}

	/** Another user who has exchanged cards with me (he asked, I agreed). */
	static State.User friend(State.User me, String mobile, String name, String... kv) {
		State.User u = AppTestSupport.otherUser(mobile, name);
		State s = state();
		synchronized (s) {
			for (int i = 0; i + 1 < kv.length; i += 2) {
				u.card.put(kv[i], kv[i + 1]);
			}
			s.ask(u.id, me.id, "1");
			s.agree(me.id, u.id);
		}
		return u;
	}

	/** The friend's card screen as a row of the card holder opens it, once getCardDetails has filled it. */
	static ViewFriendCardInfoActivity openCard(State.User friend) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFriendCardInfoActivity.class)
				.putExtra("cardId", friend.id).putExtra("nickName", friend.card.get("name"));
		final ViewFriendCardInfoActivity card = Robolectric.buildActivity(ViewFriendCardInfoActivity.class, intent)
				.setup().get();
		AppTestSupport.waitUntil("the card", () -> card.findViewById(R.id.rl_layout).getVisibility() == View.VISIBLE);
		settle();
		return card;
	}

	/** Switches the device to another user of the server, as a sign-in of that user leaves it. */
	static void actAs(State.User u) {
		MSYApplication app = MSYApplication.getInstance();
		PreferenceUtil.putString(app, "card_id", u.id);
		synchronized (state()) {
			PreferenceUtil.putString(app, "my_card_info", JsonUtil.mapToJson(u.card));
		}
		app.CreateTable();
	}

	/** Lets layout passes and animations run. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
