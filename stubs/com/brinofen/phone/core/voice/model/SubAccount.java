// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice.model): a VoIP sub-account.
package com.brinofen.phone.core.voice.model;

public class SubAccount {
}
