/*
 * Holds JavaScript snippets that other classes inject into the YouTube WebView. The search script
 * turns taps on search controls into a window.prompt carrying SEARCH_PROMPT, which
 * YouTubeWebChromeClient.onJsPrompt matches. The pause script stores the media that was playing on
 * window.__szkPausedMedia, so that resume restarts only those elements.
 */
package com.torrodex.torrodex.automotive

object YouTubeCarScripts {
        /**
         * Must stay identical to the string compared in onJsPrompt, because it is interpolated
         * into installSearch.
         */
        const val SEARCH_PROMPT = "torrodex.youtube.search.v1"
        /** Intercepts focus and clicks on YouTube's search controls and asks the host for a query through a prompt. */
        val installSearch = """(function(){
  if(window.__szkSearchInstalled)return;window.__szkSearchInstalled=true;
  var last=0;
  function input(e){return e&&e.tagName==='INPUT'&&(e.type==='search'||e.name==='search_query'||/search|ara/i.test(e.getAttribute('aria-label')||''));}
  function ask(e){
    if(e){e.preventDefault();e.stopImmediatePropagation();if(e.target.blur)e.target.blur();}
    if(Date.now()-last<700)return;last=Date.now();window.prompt('$SEARCH_PROMPT','');
  }
  document.addEventListener('focusin',function(e){if(input(e.target))ask(e);},true);
  document.addEventListener('click',function(e){
    var b=e.target.closest&&e.target.closest('button,[role="button"],a');
    if(input(e.target)){ask(e);return;}
    if(!b)return;
    var label=(b.getAttribute('aria-label')||'').trim();
    if(/^(search|ara|arama|search youtube|youtube.da ara)$/i.test(label)){ask(e);return;}
    if(b.tagName==='A'){
      try{var u=new URL(b.href,location.href);if(u.origin===location.origin&&u.pathname==='/results'&&!u.searchParams.get('search_query'))ask(e);}catch(_){}
    }
  },true);
})()"""
    /**
     * Records only media that is playing and not ended, then pauses every video and audio element.
     * A second call would overwrite the list with an empty one, so the gate runs this only on the
     * first closed tick.
     */
    val pause =
        "(function(){window.__szkPausedMedia=Array.from(document.querySelectorAll('video,audio')).filter(v=>!v.paused&&!v.ended);document.querySelectorAll('video,audio').forEach(v=>v.pause());})()"
    /** Pauses all media again while the gate stays closed. */
    val keepPaused =
        "document.querySelectorAll('video,audio').forEach(v=>v.pause())"
    /**
     * Clears the stored list first, plays only elements still attached to the document, and
     * swallows rejected play() promises.
     */
    val resume =
        "(function(){var a=window.__szkPausedMedia||[];window.__szkPausedMedia=[];a.forEach(v=>{if(v.isConnected){var p=v.play();if(p&&p.catch)p.catch(()=>{});}});})()"
}
