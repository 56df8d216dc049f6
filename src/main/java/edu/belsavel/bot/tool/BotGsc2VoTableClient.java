package edu.belsavel.bot.tool;

import edu.belsavel.apt.multimagcatalogclients.Gsc2VoTableClient;

/**
 * The GSC2 cone search client the Bright Object Tool queries; BotTargetRetriever sets its server,
 * script and short database name.
 */
public class BotGsc2VoTableClient extends Gsc2VoTableClient {
}
