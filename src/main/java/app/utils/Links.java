package app.utils;

/**
 * Web addresses the application opens in the system browser or names in its texts. The string
 * form of a link is its address, so a link can also be joined into text directly.
 */
public enum Links {
	KNOWLEDGE_BASE("https://vendor.example/knowledge-base/"),
	AGGREGATION_TUTORIAL("https://vendor.example/knowledge-base/articles/aggregation-editor/"),
	OPERATOR_QUICK_REFERENCE("https://vendor.example/knowledge-base/articles/aggregation-operators/"),
	MIGRATION_FROM_SQL_TUTORIAL("https://vendor.example/knowledge-base/articles/sql-to-mongodb-migration/"),
	MIGRATION_FROM_SQL_TUTORIAL_IMPORT_UNIT("https://vendor.example/knowledge-base/articles/sql-to-mongodb-migration/#import-unit"),
	ANALYTICS_GETTING_STARTED("https://vendor.example/knowledge-base/articles/getting-started/"),
	ANALYTICS_HOWTO_INSTALL_LICENSE("https://vendor.example/knowledge-base/articles/install-license/"),
	ANALYTICS_HOWTO_QUERY_WITH_SQL("https://vendor.example/knowledge-base/articles/sql-query/"),
	ANALYTICS_UUID_BEST_PRACTICES("https://vendor.example/knowledge-base/articles/uuid-encoding/"),
	STUDIO_3T_OVERVIEW("https://vendor.example/knowledge-base/articles/overview/"),
	TELEMETRY_LEARN_MORE("https://vendor.example/knowledge-base/articles/usage-data/"),
	MONGODB_ATLAS_REGISTER_FROM_S3T("https://vendor.example/atlas-register/"),
	PRIVACY_POLICY("https://vendor.example/privacy-policy/"),
	SALES_EMAIL("sales@vendor.example"),
	PRODUCTS("https://vendor.example/shop/"),
	PRODUCTS_QUICKSTART("https://vendor.example/shop/?utm_medium=quickstarttab&utm_campaign=inapp"),
	PRODUCTS_RENEW_CORE_QUICKSTART("https://vendor.example/shop/renew/core/?utm_medium=quickstarttab&utm_campaign=inapp"),
	PRODUCTS_RENEW_PRO_QUICKSTART("https://vendor.example/shop/renew/pro/?utm_medium=quickstarttab&utm_campaign=inapp"),
	PRODUCTS_RENEW_ENTERPRISE_QUICKSTART("https://vendor.example/shop/renew/enterprise/?utm_medium=quickstarttab&utm_campaign=inapp"),
	PRODUCTS_RENEW_ENTERPRISE("https://vendor.example/shop/renew/enterprise/"),
	UPGRADE_LICENSE("https://vendor.example/shop/upgrade/"),
	DOWNLOAD_ALL_EDITIONS("https://vendor.example/download/"),
	LICENSE_REGISTRATION_URL("https://vendor.example/license/register");

	private final String url;

	Links(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * An HTML anchor to this address with the given text, e.g. for an SWT Link or the Quickstart
	 * page.
	 */
	public String getHtmlLink(String text) {
		return "<a href=\"" + url + "\">" + text + "</a>";
	}

	@Override
	public String toString() {
		return url;
	}
}
