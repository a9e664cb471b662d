/* Script library slot of the Quickstart and What's New pages, inserted at {{JQUERY}}.
   The pages shipped with the application use plain DOM functions, so it holds nothing. */
