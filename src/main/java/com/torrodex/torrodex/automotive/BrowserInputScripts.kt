package com.torrodex.torrodex.automotive

object BrowserInputScripts {
    /**
     * This must stay equal to the literal passed to window.prompt in install.
     */
    const val PROMPT = "torrodex.browser.input.v1"

    /**
     * Runs in the top frame only, once per window. A trusted click on an editable text, search or
     * textarea field whose name, id or autocomplete does not look like a credential is cancelled.
     * Its value goes through window.prompt as JSON. The reply's value, cut to the field's limit,
     * is set through the native setter and then fires input and change events.
     */
    val install = """
(function(){
  if(window!==window.top||window.__szkInputInstalled)return;
  window.__szkInputInstalled=true;
  var busy=false;
  function editable(e){
    if(!e||e.disabled||e.readOnly)return false;
    if(e.tagName!=='TEXTAREA'&&!(e.tagName==='INPUT'&&/^(text|search)$/.test(e.type)))return false;
    var identity=[e.name,e.id,e.autocomplete].join(' ');
    return !/password|passwd|credential|username|one-time-code|cc-|credit|cardnumber/i.test(identity);
  }
  document.addEventListener('click',function(event){
    var e=event.target;
    if(!event.isTrusted||busy||!editable(e))return;
    event.preventDefault();e.blur();busy=true;
    try {
      var search=e.type==='search'||/^(s|q|query|search|search_query)$/i.test(e.name)||!!e.closest('[role="search"]');
      var limit=e.maxLength>=0?Math.min(e.maxLength,2048):2048;
      var reply=window.prompt('torrodex.browser.input.v1',JSON.stringify({value:e.value.slice(0,limit),maxLength:limit,search:search}));
      if(reply===null||!e.isConnected)return;
      var value=JSON.parse(reply).value;
      if(typeof value!=='string')return;
      var proto=e.tagName==='TEXTAREA'?HTMLTextAreaElement.prototype:HTMLInputElement.prototype;
      Object.getOwnPropertyDescriptor(proto,'value').set.call(e,value.slice(0,limit));
      e.dispatchEvent(new Event('input',{bubbles:true}));
      e.dispatchEvent(new Event('change',{bubbles:true}));
      if(search){
        var proceed=e.dispatchEvent(new KeyboardEvent('keydown',{key:'Enter',code:'Enter',keyCode:13,which:13,bubbles:true,cancelable:true}));
        e.dispatchEvent(new KeyboardEvent('keyup',{key:'Enter',code:'Enter',keyCode:13,which:13,bubbles:true}));
        if(proceed&&e.form&&e.isConnected){
          var button=e.form.querySelector('button:not([type]),button[type="submit"],input[type="submit"]');
          if(e.form.requestSubmit)e.form.requestSubmit(button||undefined);
        }
      }
    } finally {busy=false;}
  },true);
})()
""".trimIndent()
}
