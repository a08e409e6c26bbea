/*
 * Holds the four sections as plain references, with no defaults or checks. Each getter returns
 * null until its setter runs or a parser fills that field, so callers must test each section
 * before use.
 */
package de.lordetor.requests.config;

/**
 * The config JSON served by the config server (CONFIG_URL), parsed by Gson: {"config":{..},"extras":{"list":{"entryExtra":[..]}},"infoPopup":{..},"advertPopup":{..}}.
 */
public class JsonConfig {

	private Config config;
	private Extras extras;
	private InfoPopup infoPopup;
	private AdvertPopup advertPopup;

	public Config getConfig() {
		return config;
	}

	public void setConfig(final Config config) {
		this.config = config;
	}

	public Extras getExtras() {
		return extras;
	}

	public void setExtras(final Extras extras) {
		this.extras = extras;
	}

	public InfoPopup getInfoPopup() {
		return infoPopup;
	}

	public void setInfoPopup(final InfoPopup infoPopup) {
		this.infoPopup = infoPopup;
	}

	public AdvertPopup getAdvertPopup() {
		return advertPopup;
	}

	public void setAdvertPopup(final AdvertPopup advertPopup) {
		this.advertPopup = advertPopup;
	}

}
