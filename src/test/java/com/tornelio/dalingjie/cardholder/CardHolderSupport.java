package com.tornelio.dalingjie.cardholder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tornelio.dalingjie.AppTestSupport;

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

	/** Lets layout passes and animations run. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
