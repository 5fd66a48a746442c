package app.callbacks

/** The host of live-session cards (the cards call nothing on it yet). */
interface LiveClassCallback
