// 应用服务器的替身 (stand-in for the app's server): 一个业务区的接口登记.
package standin;

/**
 * 每个业务区 (AccountApi, RelationApi, MyCardApi, ExchangeApi, CardHolderApi, CircleApi, MessageApi)
 * 在 register 里用 server.route("Card/login", handler) 登记自己的调用; 路由按路径最后两段, 不分大小写.
 */
public interface Api {

	void register(StandInServer server);

	interface Handler {
		Reply handle(Request q) throws Exception;
	}
}
